/*
 * Colour conversions for Compose, an alpha replacer that rounds (0.5 gives 128), and number and
 * badge formatting that delegate to CountFormatter or compare against 99.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import kotlin.math.roundToInt

object ColorUtils2 {

    /** [color] with its alpha replaced by [alpha] (0..1). */
    @JvmStatic
    fun withAlpha(color: Int, alpha: Float): Int =
        (color and 0x00FFFFFF) or ((alpha.coerceIn(0f, 1f) * 255).roundToInt() shl 24)

    @JvmStatic
    fun fromColorInt(color: Int): Color = Color(color)

    @JvmStatic
    fun toComposeColor(color: Int): Color = Color(color)

    @JvmStatic
    @JvmOverloads
    fun formatNumber(value: Number, useUnit: Boolean = true): String = CountFormatter.format(value, useUnit)

    @JvmStatic
    @JvmOverloads
    fun format(value: Number, useUnit: Boolean = true): String = CountFormatter.format(value, useUnit)

    /** Badge text for [count]: empty (hidden) when there is none, "99+" above 99. */
    @JvmStatic
    fun formatBadge(count: Int, isRed: Boolean): String = when {
        // Zero or negative counts give an empty string; 99 shows "99", 100 shows "99+".
        count <= 0 -> ""
        count > 99 -> "99+"
        else -> count.toString()
    }
}
