package unnamed

import androidx.compose.ui.graphics.Color

/**
 * An ARGB color int as a Compose Color.
 */
fun Int.toComposeColor(): Color = Color(this)

@JvmName("toComposeColorOf")
fun toComposeColor(color: Int): Color = color.toComposeColor()
