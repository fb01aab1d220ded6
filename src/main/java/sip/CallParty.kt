/*
 * Names a call's other side; the call list shows the unknown label when there is none.
 */
package sip

/**
 * The other side of a call, as the call list shows it.
 */
class CallParty(val name: String, val number: String) {

    companion object {
        /**
         * Shown when a call has no party.
         */
        fun unknownLabel(): String {
            return "Unknown"
        }
    }
}
