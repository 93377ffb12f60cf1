/*
 * Text span that posts a UsersEvent with its user list and title when tapped; long press and
 * pressed state do nothing.
 */
package pdb.app.repo.inbox

import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View
import unnamed.EventBusPoster
import unnamed.LongClickableSpan
import unnamed.UsersEvent

class UsersSpan(val users: List<*>, val title: String) : URLSpan(""), LongClickableSpan {
    override fun onClick(widget: View) {
        EventBusPoster.post(UsersEvent(users, title))
    }

    override fun onLongClick(widget: View) {}

    override fun setPressed(pressed: Boolean) {}

    override fun updateDrawState(textPaint: TextPaint) {
        // Drops the default link underline.
        textPaint.isUnderlineText = false
    }
}
