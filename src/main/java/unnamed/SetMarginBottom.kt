package unnamed

import android.view.View
import android.view.ViewGroup

/**
 * Sets the bottom margin to [px]; views without margin layout params are left as they are.
 */
fun View.setMarginBottom(px: Int) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.bottomMargin = px
    layoutParams = params
}
