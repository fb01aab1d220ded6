/*
 * Sets a TextView's text colour from a colour int.
 */
package util

import android.widget.TextView

object ViewTintUtil {
    /**
     * Colours the view's text.
     */
    fun setTint(view: TextView, color: Int) {
        view.setTextColor(color)
    }
}
