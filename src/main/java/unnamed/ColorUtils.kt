/*
 * Colour helpers: an alpha replacer that clamps alpha to 0..1 and truncates, so 0.5 gives 127
 * (0x7F), and a resource lookup.
 */
package unnamed

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object ColorUtils {
    /** [color] with its alpha set to [alpha] (0..1). */
    @ColorInt
    fun withAlpha(@ColorInt color: Int, alpha: Float): Int =
        (color and 0x00FFFFFF) or ((alpha.coerceIn(0f, 1f) * 255).toInt() shl 24)

    @ColorInt
    fun getColor(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)
}
