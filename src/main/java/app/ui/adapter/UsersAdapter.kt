/*
 * Feeds a list view with users who can be called or take a transferred call, showing name, call
 * state and an avatar. updateUsers refills the list given to the constructor and notifies the
 * view; getView reuses rows through a holder cached in the view's tag and rebinds every child each
 * time. The row buttons pass the user to a TransferTargetListener for a direct call, an attended
 * transfer or a wait transfer. Avatars are read from image files in the app's data directory and
 * decoded at reduced size, with a one-letter text avatar as fallback.
 */
package app.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import transfer.TransferTargetListener
import model.User
import io.flutter.util.PathUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import se.infracom.connect.R
import util.ViewTintUtil

@SuppressLint("InflateParams")
class UsersAdapter(
    private val context: Context,
    private val users: MutableList<User>,
    private val listener: TransferTargetListener
) : BaseAdapter() {

    private val tag: String = "PjsipAndroid ${this::class.java.simpleName}"
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    fun updateUsers(list: MutableList<User>) {
        // The list is swapped on the main thread, where the adapter is used
        GlobalScope.launch(Dispatchers.Main) {
            users.clear()
            users.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun getItem(position: Int): User {
        return this.users[position]
    }

    override fun getCount(): Int {
        return this.users.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressWarnings("DefaultLocale")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View
        val viewHolder: UserViewHolder
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.user_list_item, parent, false)

            viewHolder = UserViewHolder()
            viewHolder.name = view.findViewById(R.id.user_item_name_text_view)
            viewHolder.avatarImage = view.findViewById(R.id.user_item_avatar)
            viewHolder.directButton = view.findViewById(R.id.user_item_direct_button)
            viewHolder.attendedButton = view.findViewById(R.id.user_item_attended_button)
            viewHolder.buttonsLayout = view.findViewById(R.id.user_item_buttons_layout)
            viewHolder.waitButton = view.findViewById(R.id.user_item_wait_button)
            viewHolder.waitCardView = view.findViewById(R.id.user_item_wait_card_view)
            viewHolder.textAvatar = view.findViewById(R.id.user_item_text_avatar)

            view.tag = viewHolder
        } else {
            viewHolder = convertView.tag as UserViewHolder
            view = convertView
        }
        val user = this.getItem(position)
        viewHolder.name.text = "${user.firstName} ${user.lastName}"

        // The transfer buttons show only for a waiting user.
        if (user.isWaiting) {
            viewHolder.buttonsLayout.visibility = View.VISIBLE
        } else {
            viewHolder.buttonsLayout.visibility = View.GONE
        }

        // Ringing or early users get the early color; active, confirmed, held or transfer users
        // get the active color; all others keep white. The wait card shows only in the first two
        // groups.
        var nameTextViewColor = Color.WHITE
        val userState = user.state
        if (userState == User.ringingState() || userState == User.earlyState()) {
            nameTextViewColor = ContextCompat.getColor(this.context, R.color.call_early)
            viewHolder.waitCardView.visibility = View.VISIBLE
        } else if (userState == User.activeState() || userState == User.confirmedState() || userState == User.heldState() || userState == User.transferState()) {
            nameTextViewColor = ContextCompat.getColor(this.context, R.color.call_active)
            viewHolder.waitCardView.visibility = View.VISIBLE
        } else {
            viewHolder.waitCardView.visibility = View.GONE
        }
        ViewTintUtil.setTint(viewHolder.name, nameTextViewColor)

        // All three listeners are reassigned on every bind so a recycled row acts on the user now
        // shown.
        viewHolder.directButton.setOnClickListener { v: View? ->
            onDirectClick(user, v)
        }

        viewHolder.attendedButton.setOnClickListener { v: View? ->
            onAttendedClick(user, v)
        }

        viewHolder.waitButton.setOnClickListener { v: View? ->
            onWaitClick(user, v)
        }

        val userAvatarId = user.avatarId
        // The first character becomes the text avatar; an empty firstName gives an empty one.
        val userFirstNameChar = user.firstName.take(1)
        this.bindAvatar(viewHolder, userAvatarId, userFirstNameChar)

        return view
    }

    private fun onDirectClick(user: User, v: View?) {
        this.startDirectCall(user)
    }

    private fun onAttendedClick(user: User, v: View?) {
        this.startAttendedTransfer(user)
    }

    private fun onWaitClick(user: User, v: View?) {
        this.startWaitTransfer(user)
    }

    private fun startDirectCall(user: User) {
        this.listener.callDirect(user.number)
    }

    private fun startAttendedTransfer(user: User) {
        this.listener.attendedTransfer(user.number)
    }

    /**
     * Unlike the other two actions, this one passes the user's id rather than the number.
     */
    private fun startWaitTransfer(user: User) {
        this.listener.waitTransfer(user.userId)
    }

    /**
     * Picks the largest power of two that, applied to half of each dimension, still leaves both at
     * or above the requested size. Example: a 400×400 image with 40×40 requested starts from
     * halves of 200; 200/1, 200/2 and 200/4 stay at least 40, so the factor doubles to 8, and
     * 200/8 = 25 stops it, giving a 50×50 decode. An image no larger than requested in both
     * dimensions keeps 1.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int) : Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * Decodes twice: the first pass with inJustDecodeBounds only fills outWidth and outHeight
     * without loading pixels, then the sample size is set and the flag cleared so the second pass
     * returns the scaled bitmap.
     */
    private fun decodeSampledBitmapFromFile(file: File, reqWidth: Int, reqHeight: Int): Bitmap {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, options)

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(file.absolutePath, options)
    }

    /**
     * Shows the image avatar only when avatarId is non-empty and its file exists; any other case
     * falls through to the text avatar. Both paths set the visibility of both views, so only one
     * avatar is shown on a recycled row.
     */
    private fun bindAvatar(viewHolder: UserViewHolder, userAvatarId: String, userFirstNameChar: String) {
        if (userAvatarId.isNotEmpty()) {
            val appFolder = File(PathUtils.getDataDirectory(this.context))
            // For avatarId "42" the file is unified-app-file-user-avatar-42.png in the data
            // directory.
            val avatarFileName = "unified-app-file-user-avatar-${userAvatarId}.png"
            val avatarFile = File(appFolder, avatarFileName)
            if (avatarFile.exists()) {
                Log.i(this.tag, "loadAvatar FOUND")
                // Both target dimensions are the _30sdp dimension in pixels, truncated to Int.
                val bitmap = this.decodeSampledBitmapFromFile(avatarFile, this.context.resources.getDimension(R.dimen._30sdp).toInt(), this.context.resources.getDimension(R.dimen._30sdp).toInt())
                viewHolder.avatarImage.setImageBitmap(bitmap)
                viewHolder.avatarImage.visibility = View.VISIBLE
                viewHolder.textAvatar.visibility = View.GONE
                return
            }
        }

        viewHolder.avatarImage.visibility = View.GONE
        viewHolder.textAvatar.visibility = View.VISIBLE
        viewHolder.textAvatar.text = userFirstNameChar
    }

    /**
     * All fields are set right after construction in getView, before any read.
     */
    private class UserViewHolder {
        lateinit var name: TextView
        lateinit var avatarImage: ImageView
        lateinit var directButton: Button
        lateinit var attendedButton: Button
        lateinit var buttonsLayout: LinearLayout
        lateinit var waitButton: Button
        lateinit var waitCardView: CardView
        lateinit var textAvatar: TextView
    }
}
