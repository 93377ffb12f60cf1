package unnamed

import android.view.View

/**
 * Sets [view]'s top padding to [px], keeping the other sides.
 */
fun setPaddingTop(view: View, px: Int) {
    view.setPadding(view.paddingLeft, px, view.paddingRight, view.paddingBottom)
}
