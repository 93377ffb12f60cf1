package unnamed

import androidx.compose.ui.graphics.Color

/**
 * The background of an Instagram story share: its colour, and the tints of the blurred shapes on
 * its left and right (null: drawn from the background colour).
 */
data class ShareBgState(
    val background: Color,
    val leftTint: Color? = null,
    val rightTint: Color? = null,
)
