// Stand-in for pjsip's Java binding (pjsua2), which no registry serves: only the invite states
// that the call list reads, with pjsip's values.
@file:Suppress("ClassName")

package org.pjsip.pjsua2

/**
 * Holds only three constants, unlike pjsua2's class, which defines every invite state.
 */
object pjsip_inv_state {
    const val PJSIP_INV_STATE_CALLING = 1
    const val PJSIP_INV_STATE_INCOMING = 2
    const val PJSIP_INV_STATE_CONFIRMED = 5
}
