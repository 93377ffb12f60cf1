/*
 * A link span whose click goes first to onInterceptorClick when given, otherwise to
 * Router.tryRoute, and only when that returns false to URLSpan's default handling; long clicks do
 * nothing.
 */
package pdb.app.base.wigets

import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View

import pdb.app.base.router.Router

import unnamed.Underlinable

class RouterURLSpan(
    url: String,
    private val onInterceptorClick: ((url: String) -> Unit)? = null,
    private val isUnderlineText: Boolean = true
) : URLSpan(url), Underlinable {

    override fun onClick(widget: View) {
        if (onInterceptorClick != null) {
            onInterceptorClick.invoke(url)
        } else {
            if (Router.tryRoute(url)) {
                // do nothing
            } else {
                super.onClick(widget)
            }
        }
    }

    override fun onLongClick(widget: View) {
        // do nothing
    }

    /**
     * Skipping super means only the underline flag is set, so ClickableSpan's link color is not
     * applied to the text.
     */
    override fun updateDrawState(textPaint: TextPaint) {
        textPaint.isUnderlineText = isUnderlineText
    }

    override fun setUnderlined(underlined: Boolean) {
        // do nothing
    }
}
