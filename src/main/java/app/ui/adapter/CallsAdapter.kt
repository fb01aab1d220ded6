/*
 * Feeds an Android list view with SIP calls, drawing each as a card whose title, background color
 * and icon follow the call's invite state and flags. updateCalls copies a new snapshot into the
 * adapter's own list and notifies the view, which then reads rows through getCount, getItem and
 * getView. getView inflates a row only when no recycled view is offered. It caches the row's child
 * views in a holder stored in the view's tag and rewrites every child on each bind, so a reused
 * row keeps nothing of its previous call.
 */
package app.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.pjsip.pjsua2.pjsip_inv_state
import se.infracom.connect.R
import sip.CallParty
import sip.SipCall

@SuppressLint("InflateParams", "SetTextI18n")
class CallsAdapter(private val context: Context) : BaseAdapter() {

    private val tag: String = "PjsipAndroid ${this::class.java.simpleName}"

    private val inflater: LayoutInflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * The adapter's own list of shown calls, filled in updateCalls; getCount, getItem and getView
     * all read it, so it must only change on the main thread.
     */
    private val calls: MutableList<SipCall> = ArrayList()

    fun updateCalls(list: MutableList<SipCall>) {
        // The list is swapped on the main thread, where the adapter is used
        GlobalScope.launch(Dispatchers.Main) {
            calls.clear()
            calls.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int {
        return this.calls.size
    }

    override fun getItem(i: Int): SipCall {
        return this.calls[i]
    }

    /**
     * Ids follow the row position, so a call's id changes when the list order changes.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        val viewHolder: CallViewHolder
        // A null convertView means there is no recycled row, so one is inflated and its child
        // views are cached in a holder kept in the view's tag, sparing later binds the
        // findViewById lookups.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.call_list_item, parent, false)

            viewHolder = CallViewHolder()
            viewHolder.title = view.findViewById(R.id.callItemTitle)
            viewHolder.cardView = view.findViewById(R.id.call_list_item_cardView)
            viewHolder.icon = view.findViewById(R.id.call_list_item_icon)
            viewHolder.selected = view.findViewById(R.id.call_list_item_selected)

            view.tag = viewHolder
        } else {
            viewHolder = convertView.tag as CallViewHolder
        }

        val call = this.getItem(position)
        Log.i(this.tag, "getView SIPCALL: \n ID: ${call.id} \n STATE: ${call.state}")
        val callParty = call.party
        var name = callParty?.name ?: CallParty.unknownLabel()
        val number = callParty?.number ?: CallParty.unknownLabel()

        // The title prefers the number: with name "Alice" and number "1001" it shows "1001"; the
        // name stays only when the number is empty or equals the name ignoring case, as when both
        // fall back to the unknown label.
        if (number.isNotEmpty() && !number.equals(name, ignoreCase = true)) {
            name = number
        }

        viewHolder.title.text = name

        // Every branch sets both the card color and the icon, so a recycled row never keeps the
        // look of its previous call; states other than incoming, calling and confirmed get the
        // paused color and the phone icon.
        if (call.state == pjsip_inv_state.PJSIP_INV_STATE_INCOMING) {
            viewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.call_early))
            viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_call_received_white_24dp))
        } else if (call.state == pjsip_inv_state.PJSIP_INV_STATE_CALLING) {
            viewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.call_early))
            viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_call_made_white_24dp))
        } else if (call.state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            val color: Int
            // In a confirmed call, mute wins over the other flags (mic icon, active color);
            // otherwise transfer wins over hold.
            if (!call.isMuted) {
                if (call.isTransferred)
                {
                    viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_phone_forwarded_white_24dp))
                    color = ContextCompat.getColor(this.context, R.color.call_transfer)
                }
                else if (!call.isOnHold) {
                    viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_local_phone_white_24dp))
                    color = ContextCompat.getColor(this.context, R.color.call_active)
                }
                else {
                    viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_pause_white_24dp))
                    color = ContextCompat.getColor(this.context, R.color.call_paused)
                }
            }
            else {
                viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_mic_none_white_24dp))
                color = ContextCompat.getColor(this.context, R.color.call_active)
            }
            viewHolder.cardView.setCardBackgroundColor(color)
        } else {
            viewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.call_paused))
            viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_local_phone_white_24dp))
        }

       // Set on every bind so a reused row does not keep the previous call's selection mark.
       viewHolder.selected.visibility = if (call.isSelected) View.VISIBLE else View.GONE

        // Not null here: it is either the recycled convertView or the freshly inflated row.
        return view!!
    }

    private class CallViewHolder {
        lateinit var title: TextView
        lateinit var cardView: CardView
        lateinit var icon: ImageView
        lateinit var selected: ImageView
    }
}
