/*
 * Checks a queue row's texts and its direct-call card and button, through a listener that records
 * each request as a string. The adapter is built holding two queues, so getView reads them
 * straight away without an update or a looper idle.
 */
package app.ui.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import model.Queue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import se.infracom.connect.R

@RunWith(RobolectricTestRunner::class)
class QueuesAdapterTest {
    private val context = RuntimeEnvironment.getApplication()
    private val calls = mutableListOf<String>()
    private val listener = RecordingListener { calls += it }
    private val adapter = QueuesAdapter(
        context,
        mutableListOf(Queue("Support", "200", 3, 5, true), Queue("", "201", 0, 2, false)),
        listener
    )

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun directCard(row: View) = row.findViewById<View>(R.id.queue_item_direct_cardView).visibility

    @Test
    fun rowShowsTheQueueAndItsDirectButtonCallsIt() {
        val row = adapter.getView(0, null, FrameLayout(context))

        assertEquals("Support", text(row, R.id.queue_item_title))
        assertEquals("(200)", text(row, R.id.queue_item_number))
        // Members show as available / total, so 3 and 5 give "3 / 5", and the number is wrapped in
        // parentheses.
        assertEquals("3 / 5", text(row, R.id.queue_item_members_available))
        assertEquals(View.VISIBLE, directCard(row))
        row.findViewById<View>(R.id.queue_item_direct_button).performClick()
        // The click hands the listener the queue's number, not its name.
        assertEquals(listOf("callDirect 200"), calls)
    }

    @Test
    fun emptyNameShowsAQuestionMarkAndNoDirectCallHidesTheCardOnARecycledRow() {
        // Row 0 (Support, with direct call) is handed back as the recycled view for row 1.
        // Rebinding must therefore replace the empty name with "?" and turn the visible direct
        // card to GONE.
        val row = adapter.getView(1, adapter.getView(0, null, FrameLayout(context)), FrameLayout(context))

        assertEquals("?", text(row, R.id.queue_item_title))
        assertEquals(View.GONE, directCard(row))
    }
}
