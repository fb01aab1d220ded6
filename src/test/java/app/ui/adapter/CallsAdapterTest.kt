/*
 * Checks how the call list turns a SipCall into a row: the title taken from the party, the card
 * colour and icon chosen from the invite state and flags, and the selected mark. Each check
 * replaces the adapter's list and idles the main looper so the update has landed. It then asks
 * getView for position 0. Some checks hand the previous row back to verify that a recycled view is
 * fully reset.
 */
package app.ui.adapter

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.pjsip.pjsua2.pjsip_inv_state.PJSIP_INV_STATE_CALLING
import org.pjsip.pjsua2.pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED
import org.pjsip.pjsua2.pjsip_inv_state.PJSIP_INV_STATE_INCOMING
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import se.infracom.connect.R
import sip.CallParty
import sip.SipCall

@RunWith(RobolectricTestRunner::class)
class CallsAdapterTest {
    private val context = RuntimeEnvironment.getApplication()
    private val adapter = CallsAdapter(context)

    private fun show(vararg calls: SipCall) {
        adapter.updateCalls(calls.toMutableList())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * recycled goes to getView as its convertView, so any field the adapter failed to set would
     * keep the earlier call's value.
     */
    private fun row(call: SipCall, recycled: View? = null): View {
        show(call)
        return adapter.getView(0, recycled, FrameLayout(context))
    }

    private fun title(row: View) = row.findViewById<TextView>(R.id.callItemTitle).text.toString()

    /** The card's colour and the icon's resource id. */
    private fun look(row: View) = Pair(
        row.findViewById<CardView>(R.id.call_list_item_cardView).cardBackgroundColor.defaultColor,
        shadowOf(row.findViewById<ImageView>(R.id.call_list_item_icon).drawable).createdFromResId
    )

    /**
     * Resolves the colour resource to its int, so the pair compares directly with look(row).
     */
    private fun look(color: Int, icon: Int) = Pair(context.getColor(color), icon)

    @Test
    fun updateCallsShowsTheCallsOnTheMainThread() {
        // count is 2 only once updateCalls has taken effect, which the idle in show guarantees
        // before this check.
        show(SipCall(1, PJSIP_INV_STATE_INCOMING, CallParty("Reception", "100")), SipCall(2, PJSIP_INV_STATE_CALLING, null))

        assertEquals(2, adapter.count)
        val row = adapter.getView(0, null, FrameLayout(context))
        assertEquals("100", title(row))
        assertEquals(look(R.color.call_early, R.drawable.ic_call_received_white_24dp), look(row))
    }

    /**
     * A number of "100" wins over the name. An empty number falls back to the name. A number of
     * "anna" for the name Anna also gives the name. No party gives the unknown label.
     */
    @Test
    fun titleIsTheNumberUnlessEmptyOrTheNameElseTheUnknownLabel() {
        assertEquals("100", title(row(SipCall(1, PJSIP_INV_STATE_CONFIRMED, CallParty("Reception", "100")))))
        assertEquals("Reception", title(row(SipCall(1, PJSIP_INV_STATE_CONFIRMED, CallParty("Reception", "")))))
        assertEquals("Anna", title(row(SipCall(1, PJSIP_INV_STATE_CONFIRMED, CallParty("Anna", "anna")))))
        assertEquals(CallParty.unknownLabel(), title(row(SipCall(1, PJSIP_INV_STATE_CONFIRMED, null))))
    }

    @Test
    fun inviteStateGivesTheCardColourAndIcon() {
        val party = CallParty("Anna", "101")
        // SipCall has no equals, so every entry is its own map key even though all share id 1.
        // Muted plus transferred gives the active colour with the mic icon, so mute outranks
        // transfer. State 6, which has no named constant here, gives the paused colour with the
        // phone icon.
        val looks = mapOf(
            SipCall(1, PJSIP_INV_STATE_INCOMING, party) to look(R.color.call_early, R.drawable.ic_call_received_white_24dp),
            SipCall(1, PJSIP_INV_STATE_CALLING, party) to look(R.color.call_early, R.drawable.ic_call_made_white_24dp),
            SipCall(1, PJSIP_INV_STATE_CONFIRMED, party) to look(R.color.call_active, R.drawable.ic_local_phone_white_24dp),
            SipCall(1, PJSIP_INV_STATE_CONFIRMED, party, isOnHold = true) to look(R.color.call_paused, R.drawable.ic_pause_white_24dp),
            SipCall(1, PJSIP_INV_STATE_CONFIRMED, party, isTransferred = true) to look(R.color.call_transfer, R.drawable.ic_phone_forwarded_white_24dp),
            SipCall(1, PJSIP_INV_STATE_CONFIRMED, party, isMuted = true, isTransferred = true) to look(R.color.call_active, R.drawable.ic_mic_none_white_24dp),
            SipCall(1, 6, party) to look(R.color.call_paused, R.drawable.ic_local_phone_white_24dp)
        )
        for ((call, expected) in looks) {
            assertEquals("state ${call.state}", expected, look(row(call)))
        }
    }

    @Test
    fun selectedMarkFollowsTheCallOnARecycledRow() {
        // The first call is selected, so its mark is visible.
        val row = row(SipCall(1, PJSIP_INV_STATE_CONFIRMED, null, isSelected = true))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.call_list_item_selected).visibility)

        // Rebinding the same row for an unselected call must set the mark back to GONE rather than
        // leave it visible.
        row(SipCall(2, PJSIP_INV_STATE_CONFIRMED, null), row)
        assertEquals(View.GONE, row.findViewById<View>(R.id.call_list_item_selected).visibility)
    }
}
