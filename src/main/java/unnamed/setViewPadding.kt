package unnamed

import android.view.View

/**
 * Sets the padding: all sides to all when given, else only the sides named.
 */
fun View.setViewPadding(
    all: Int? = null,
    left: Int = all ?: paddingLeft,
    top: Int = all ?: paddingTop,
    right: Int = all ?: paddingRight,
    bottom: Int = all ?: paddingBottom,
) {
    setPadding(left, top, right, bottom)
}
