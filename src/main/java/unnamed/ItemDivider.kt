package unnamed

import androidx.annotation.ColorInt

/** The line under each inbox row: its color, height and start margin, in pixels. */
data class ItemDivider(
    @ColorInt val color: Int,
    val height: Int,
    val startMargin: Int,
)

typealias SpacingDecoration = ItemDivider
