package unnamed

import android.view.View

/**
 * A clickable span that also takes long clicks and shows a pressed state while touched.
 */
interface LongClickableSpan {
    fun onLongClick(widget: View)

    fun setPressed(pressed: Boolean) {}
}
