package unnamed

import androidx.compose.ui.graphics.Color

/**
 * Colors of the translation switch chip; Unspecified keeps the theme's color (and no fill).
 */
data class TranslationStyle(
    val textColor: Color = Color.Unspecified,
    val backgroundColor: Color = Color.Unspecified,
    val iconColor: Color = Color.Unspecified,
)
