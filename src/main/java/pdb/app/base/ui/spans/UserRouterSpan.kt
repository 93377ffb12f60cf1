/*
 * Text span for a user mention that draws without underline and, on tap, opens either an AI friend
 * or a user page through Router.
 */
package pdb.app.base.ui.spans

import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View
import pdb.app.base.router.Router
import unnamed.LongClickableSpan

class UserRouterSpan(
    private val userId: String,
    val color: Int?,
    val isAI: Boolean = false
) : URLSpan(""), LongClickableSpan {
    override fun setPressed(pressed: Boolean) = Unit

    override fun onClick(v: View) {
        // onClick is overridden, so the span's empty URL is never opened, and an empty userId
        // makes the tap do nothing.
        if (userId.isEmpty()) return
        if (isAI) Router.toAIFriend(userId) else Router.toUser(userId)
    }

    override fun onLongClick(widget: View) = Unit

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
        // A null color keeps the paint's current color.
        color?.also { ds.color = it }
    }
}
