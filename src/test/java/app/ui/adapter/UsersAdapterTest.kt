/*
 * Checks a user row: the full name and its colour from the presence state, the wait card, and the
 * action buttons shown only while the user waits. It also checks what the buttons hand to the
 * listener and whether the row shows a picture or a letter. Each row replaces the list with one
 * user and idles the main looper before getView. Several checks feed the previous row back in, to
 * catch values left over from an earlier user.
 */
package app.ui.adapter

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import io.flutter.util.PathUtils
import java.io.File
import model.User
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import se.infracom.connect.R

@RunWith(RobolectricTestRunner::class)
class UsersAdapterTest {
    private val context = RuntimeEnvironment.getApplication()
    private val calls = mutableListOf<String>()
    private val listener = RecordingListener { calls += it }
    private val adapter = UsersAdapter(context, mutableListOf(), listener)

    /**
     * The defaults give a non-waiting Anna Berg with id u1, number 101, no avatar and an empty
     * state.
     */
    private fun user(state: String = "", isWaiting: Boolean = false, firstName: String = "Anna", avatarId: String = "") =
        User("u1", firstName, "Berg", "101", avatarId, state, isWaiting)

    private fun row(user: User, recycled: View? = null): View {
        adapter.updateUsers(mutableListOf(user))
        shadowOf(Looper.getMainLooper()).idle()
        return adapter.getView(0, recycled, FrameLayout(context))
    }

    private fun visibility(row: View, id: Int) = row.findViewById<View>(id).visibility

    @Test
    fun rowShowsTheNameAndTheButtonsOnlyWhileTheUserWaits() {
        val row = row(user(isWaiting = true))
        assertEquals("Anna Berg", row.findViewById<TextView>(R.id.user_item_name_text_view).text.toString())
        assertEquals(View.VISIBLE, visibility(row, R.id.user_item_buttons_layout))

        // Reusing the same row for a non-waiting user must hide the buttons again.
        row(user(isWaiting = false), row)
        assertEquals(View.GONE, visibility(row, R.id.user_item_buttons_layout))
    }

    @Test
    fun stateGivesTheNameColourAndTheWaitCard() {
        val early = Pair(context.getColor(R.color.call_early), View.VISIBLE)
        val active = Pair(context.getColor(R.color.call_active), View.VISIBLE)
        // Ringing and early give the early colour and the other four named states the active
        // colour, all with the wait card shown. An unknown state such as "idle" gives white text
        // and no wait card.
        val looks = mapOf(
            User.ringingState() to early, User.earlyState() to early,
            User.activeState() to active, User.confirmedState() to active, User.heldState() to active, User.transferState() to active,
            "idle" to Pair(Color.WHITE, View.GONE)
        )
        // Each pass rebinds the previous row, so every state also checks that it overwrites the
        // one before. For example, idle follows transfer and must hide the card again.
        var recycled: View? = null
        for ((state, expected) in looks) {
            val row = row(user(state), recycled)
            val name = row.findViewById<TextView>(R.id.user_item_name_text_view)
            assertEquals(state, expected, Pair(name.currentTextColor, visibility(row, R.id.user_item_wait_card_view)))
            recycled = row
        }
    }

    @Test
    fun buttonsHandTheUserToTheListener() {
        val row = row(user(isWaiting = true))
        for (id in listOf(R.id.user_item_direct_button, R.id.user_item_attended_button, R.id.user_item_wait_button)) {
            row.findViewById<View>(id).performClick()
        }
        // Direct and attended transfers pass the user's number, while the wait transfer passes the
        // user id.
        assertEquals(listOf("callDirect 101", "attendedTransfer 101", "waitTransfer u1"), calls)
    }

    @Test
    fun avatarFileIsShownDownSampledElseTheFirstLetter() {
        // The file name carries the avatar id a1 and sits in the folder that PathUtils returns,
        // where the adapter looks.
        File(PathUtils.getDataDirectory(context), "unified-app-file-user-avatar-a1.png").outputStream().use {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // 30sdp is 30px here, so the sample size grows while 200 / size >= 30: 8, decoding to 50px.
        assertEquals(30, context.resources.getDimension(R.dimen._30sdp).toInt())
        val row = row(user(avatarId = "a1"))
        val image = row.findViewById<ImageView>(R.id.user_item_avatar)
        assertEquals(View.VISIBLE, image.visibility)
        assertEquals(View.GONE, visibility(row, R.id.user_item_text_avatar))
        assertEquals(50, (image.drawable as BitmapDrawable).bitmap.width)

        // The letter is used when there is no avatar id, when the id has no file, or when the
        // first name is empty, which gives empty text. Each case reuses the picture row, so the
        // image must be hidden again.
        for (user in listOf(user(avatarId = ""), user(avatarId = "missing"), user(firstName = ""))) {
            val letterRow = row(user, row)
            assertEquals(View.GONE, visibility(letterRow, R.id.user_item_avatar))
            assertEquals(user.firstName.take(1), letterRow.findViewById<TextView>(R.id.user_item_text_avatar).text.toString())
        }
    }
}
