/*
 * Builds one screen that stacks the calls, queues and users lists, fills each adapter with sample
 * data, then prints every visible row's text. It then clicks the queue and user buttons so that
 * the listener prints what each one receives. Nothing is asserted; the printed output is what
 * shows the adapters working together. The main looper is idled after the updates so that any work
 * they post to the main thread has run before rows are read.
 */
package app.ui.adapter

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import io.flutter.util.PathUtils
import java.io.File
import model.Queue
import model.User
import org.junit.Test
import org.junit.runner.RunWith
import org.pjsip.pjsua2.pjsip_inv_state
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.infracom.connect.R
import sip.CallParty
import sip.SipCall

/**
 * The example: a screen with the three lists, tall enough for all their rows, run under Robolectric with
 * `mvn test -Dtest=AdaptersExample`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class AdaptersExample {

    @Test
    fun run() {
        // setup() drives the activity through create, start and resume, so it is ready to take a
        // content view.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val listener = RecordingListener { println("listener: $it") }
        // The file name ends in the first user's avatar id, a1, so Anna's row finds a picture,
        // while Bo, with an empty id, gets a letter instead.
        val avatar = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        File(PathUtils.getDataDirectory(activity), "unified-app-file-user-avatar-a1.png").outputStream().use {
            avatar.compress(Bitmap.CompressFormat.PNG, 100, it)
        }

        val callsAdapter = CallsAdapter(activity)
        val queuesAdapter = QueuesAdapter(activity, ArrayList(), listener)
        val usersAdapter = UsersAdapter(activity, ArrayList(), listener)
        val screen = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        val lists = listOf(callsAdapter, queuesAdapter, usersAdapter).map { adapter ->
            ListView(activity).also {
                it.adapter = adapter
                // Height 0 with weight 1 splits the screen into equal thirds; with the h1000dp
                // qualifier each list has room to lay out all its rows, so childCount covers every
                // row.
                screen.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            }
        }
        activity.setContentView(screen)

        // One call is incoming with a number. The next is confirmed, on hold and selected, with an
        // empty number so the name shows. The last has no party, so it shows the unknown label.
        callsAdapter.updateCalls(mutableListOf(
            SipCall(1, pjsip_inv_state.PJSIP_INV_STATE_INCOMING, CallParty("Reception", "100")),
            SipCall(2, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, CallParty("Anna", ""), isOnHold = true, isSelected = true),
            SipCall(3, pjsip_inv_state.PJSIP_INV_STATE_CALLING, null)
        ))
        // The second queue has an empty name and no direct call, so it shows "?" and hides its
        // direct card.
        queuesAdapter.updateQueues(mutableListOf(Queue("Support", "200", 3, 5, true), Queue("", "201", 0, 2, false)))
        usersAdapter.updateUsers(mutableListOf(
            User("u1", "Anna", "Berg", "101", "a1", User.activeState(), true),
            User("u2", "Bo", "Ek", "102", "", User.ringingState(), false)
        ))
        shadowOf(Looper.getMainLooper()).idle()

        // lists is built in the same order as these names, so zip pairs each label with its
        // ListView.
        for ((name, list) in listOf("calls", "queues", "users").zip(lists)) {
            println("$name:")
            for (i in 0 until list.childCount) {
                println("  " + texts(list.getChildAt(i)).joinToString(" | "))
            }
        }
        // The first queue is Support, so the listener prints "callDirect 200".
        lists[1].getChildAt(0).findViewById<View>(R.id.queue_item_direct_button).performClick()
        val userRow = lists[2].getChildAt(0)
        // Anna is waiting, so her buttons are shown; the clicks print callDirect 101,
        // attendedTransfer 101 and waitTransfer u1.
        for (id in listOf(R.id.user_item_direct_button, R.id.user_item_attended_button, R.id.user_item_wait_button)) {
            userRow.findViewById<View>(id).performClick()
        }
    }

    /**
     * Collects the text of every shown TextView under a view, depth first. isShown is false when
     * the view or any ancestor is not visible, so hidden cards and buttons drop out of the output.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
