package unnamed

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Default used when no provider supplies colors; readers recompose when the provided value
 * changes.
 */
val LocalColors = compositionLocalOf<ColorsSchema> { ColorsSchema(
    d_blue = Color(0xFF06080C),
    d_purple = Color(0xE5FFFFFF),
    pure_purple = Color(0x99FFFFFF),
    suitable_purple = Color(0xFFB8CBEE),
    pure_orange = Color(0xFF77D4A8),
    silver = Color(0xFF15171F),
    pure_blue = Color(0xFF07080D),
    white_1= Color(0xFFB893E5),
    pure_white= Color(0xFFF7D777),
    d_grey = Color(0xFF60C595),
    suitable_grey = Color(0xFF8AC1E6)
 )}
