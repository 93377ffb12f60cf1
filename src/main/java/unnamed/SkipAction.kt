package unnamed

import androidx.compose.ui.graphics.Color

/**
 * Models a skip action.
 *
 * @param id the id of the action.
 * @param text the text of the action.
 * @param color the color of the action.
 */
public data class SkipAction(
    val id: String,
    val text: String,
    val color: Color,
)
