/*
 * Receives a row button's request: a direct call, an attended transfer or a wait transfer.
 */
package transfer

/**
 * Handed to the queue and user lists by their screen, which places the calls and transfers.
 */
interface TransferTargetListener {
    fun callDirect(number: String)

    fun attendedTransfer(number: String)

    fun waitTransfer(userId: String)
}
