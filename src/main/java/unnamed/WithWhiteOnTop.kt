package unnamed

import android.graphics.Color
import androidx.core.graphics.ColorUtils

/**
 * This colour with white laid over it at [alpha] (0 keeps the colour, 1 gives white).
 */
fun Int.withWhiteOnTop(alpha: Float): Int =
    ColorUtils.compositeColors(ColorUtils.setAlphaComponent(Color.WHITE, (alpha.coerceIn(0f, 1f) * 255).toInt()), this)
