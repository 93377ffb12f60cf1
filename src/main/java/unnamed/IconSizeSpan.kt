package unnamed

import android.text.style.AbsoluteSizeSpan

/**
 * Gives the character under an icon span the icon's height (px), so the line makes room for an
 * icon of [width] x [height].
 */
class IconSizeSpan(val width: Int, val height: Int) : AbsoluteSizeSpan(height)
