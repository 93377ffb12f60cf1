package unnamed

import android.view.View

/**
 * Sets the start and end padding to [px], keeping top and bottom.
 */
fun View.setHorizontalPadding(px: Int) {
    setPaddingRelative(px, paddingTop, px, paddingBottom)
}
