package unnamed

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * A button of the feed's full-screen overlay: its [id], [title], text colour, background colour and
 * an optional background gradient drawn over the colour.
 */
data class OverlayActionButton(
    val id: String,
    val title: String,
    val textColor: Color,
    val backgroundColor: Color,
    val backgroundBrush: Brush? = null,
)
