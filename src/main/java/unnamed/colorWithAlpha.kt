package unnamed

import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils

/** [color] with its alpha replaced by [alpha] (0..1). */
@ColorInt
fun colorWithAlpha(@ColorInt color: Int, alpha: Float): Int =
    ColorUtils.setAlphaComponent(color, (alpha.coerceIn(0f, 1f) * 255).toInt())
