/*
 * Feeds a list view with call queues, showing each queue's name, number and member availability,
 * plus a direct-call button for queues that offer one. updateQueues refills the list given to the
 * constructor and notifies the view; getView reuses rows through a holder cached in the view's
 * tag. Taps on the direct button reach the TransferTargetListener as callDirect with the queue's
 * number.
 */
package app.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import transfer.TransferTargetListener
import model.Queue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import se.infracom.connect.R

@SuppressLint("InflateParams")
class QueuesAdapter(
    private val context: Context,
    private val queues: MutableList<Queue>,
    private val listener: TransferTargetListener
) : BaseAdapter() {

    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    fun updateQueues(list: MutableList<Queue>) {
        // The list is swapped on the main thread, where the adapter is used
        GlobalScope.launch(Dispatchers.Main) {
            queues.clear()
            queues.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun getItem(position: Int): Queue {
        return this.queues[position]
    }

    override fun getCount(): Int {
        return this.queues.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressWarnings("DefaultLocale")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View
        val viewHolder: QueueViewHolder
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.queue_list_item, parent, false)

            viewHolder = QueueViewHolder()
            viewHolder.title = view.findViewById(R.id.queue_item_title)
            viewHolder.directCardView = view.findViewById(R.id.queue_item_direct_cardView)
            viewHolder.number = view.findViewById(R.id.queue_item_number)
            viewHolder.directButton = view.findViewById(R.id.queue_item_direct_button)
            viewHolder.membersAvailable = view.findViewById(R.id.queue_item_members_available)

            view.tag = viewHolder
        } else {
            viewHolder = convertView.tag as QueueViewHolder
            view = convertView
        }

        val queue = this.getItem(position)
        // An empty name shows "?"; the number is wrapped in parentheses, e.g. "(200)", and members
        // read available over total, e.g. "3 / 5".
        viewHolder.title.text = if (queue.name.isNotEmpty()) queue.name else "?"
        viewHolder.number.text = "(${queue.number})"
        viewHolder.membersAvailable.text = "${queue.availableMembers} / ${queue.totalMembers}"

        // Visibility is set both ways because the row may be a recycled one that showed another
        // queue.
        if (queue.hasDirectCall) {
            viewHolder.directCardView.visibility = View.VISIBLE
        } else {
            viewHolder.directCardView.visibility = View.GONE
        }

        // The listener is replaced on every bind so the button of a recycled row acts on the queue
        // now shown, not the one it was first bound to.
        viewHolder.directButton.setOnClickListener { v: View? ->
            onQueueDirectClick(queue, v)
        }

        return view
    }

    /**
     * The clicked view is not used; only the queue's number reaches the listener.
     */
    private fun onQueueDirectClick(queue: Queue, v: View?) {
        this.listener.callDirect(queue.number)
    }

    private class QueueViewHolder {
        lateinit var title: TextView
        lateinit var directCardView: CardView
        lateinit var number: TextView
        lateinit var directButton: Button
        lateinit var membersAvailable: TextView
    }
}
