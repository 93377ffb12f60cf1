package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString

/** A label next to a username: its text, color and, for a chip, its background. */
data class ColoredText(
    val text: String,
    val textColor: Color,
    val backgroundColor: Color = Color.Unspecified,
)


/**
 * [text] with each "{...}" part drawn in [color]. As elsewhere in the app, the braces become
 * spaces so the offsets stay the same: "Get {Pro} now" shows "Get  Pro  now" with "Pro" coloured.
 */
fun coloredText(text: String, color: Color): AnnotatedString = buildAnnotatedString {
    append(Regex("[{}]").replace(text, " "))
    for (match in Regex("\\{([^{}]+)\\}").findAll(text)) {
        addStyle(SpanStyle(color = color), match.range.first + 1, match.range.last)
    }
}
