/*
 * Wraps plain text in one colored span so a Compose Text draws all of it in that color.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle

/** [text] drawn in [color]. */
fun buildColoredString(text: String, color: Color): AnnotatedString = buildAnnotatedString {
    withStyle(SpanStyle(color = color)) { append(text) }
}
