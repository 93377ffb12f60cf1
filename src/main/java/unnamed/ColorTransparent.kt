package unnamed

import androidx.core.graphics.ColorUtils

/**
 * This colour at 60% opacity, for backgrounds drawn over a picture.
 */
fun Int.colorTransparent(): Int = ColorUtils.setAlphaComponent(this, (0.6f * 255).toInt())
