/*
 * Lets tests compare listener traffic as plain strings: the adapter tests append them to a list,
 * while the example prints them.
 */
package app.ui.adapter

import transfer.TransferTargetListener

/** Hands each call that an adapter makes on its listener to record, as "method argument". */
class RecordingListener(private val record: (String) -> Unit) : TransferTargetListener {
    override fun callDirect(number: String) = record("callDirect $number")
    override fun attendedTransfer(number: String) = record("attendedTransfer $number")
    override fun waitTransfer(userId: String) = record("waitTransfer $userId")
}
