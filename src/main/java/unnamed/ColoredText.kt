package unnamed

import androidx.compose.ui.graphics.Color

/** A label next to a username: its text, color and, for a chip, its background. */
data class ColoredText(
    val text: String,
    val color: Color,
    val background: Color = Color.Unspecified,
)
