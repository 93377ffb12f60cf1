package unnamed

import androidx.compose.ui.graphics.Color
import pdb.app.repo.common.RGBA

/** A color given as an ARGB int, for Compose. */
fun argbColor(argb: Int): Color = Color(argb)

/** A color the server sends as red, green, blue and alpha (0..255, or 0..1 for alpha). */
fun rgbaColor(rgba: RGBA): Color {
    val alpha = if (rgba.A <= 1) rgba.A * 255 else rgba.A.coerceAtMost(255)
    return Color(red = rgba.R, green = rgba.G, blue = rgba.B, alpha = alpha)
}
