package sip

/**
 * A call as the call list shows it; state is a pjsip invite state.
 */
class SipCall(
    val id: Int,
    var state: Int,
    var party: CallParty?,
    var isMuted: Boolean = false,
    var isTransferred: Boolean = false,
    var isOnHold: Boolean = false,
    var isSelected: Boolean = false
)
