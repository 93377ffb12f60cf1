package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle

/**
 * Builds text from template, putting each value of replacements in place of its key (written
 * "{KEY}" or plain "KEY") and drawing the values in color with style. The rest stays plain.
 */
fun buildLinkText(
    template: String,
    color: Color,
    replacements: List<Pair<String, String>>,
    style: SpanStyle,
): AnnotatedString = buildAnnotatedString {
    var rest = template
    while (rest.isNotEmpty()) {
        // The earliest placeholder still in the text comes next.
        var best: Triple<Int, String, String>? = null
        for ((key, value) in replacements) {
            for (token in listOf("{$key}", key)) {
                val at = rest.indexOf(token)
                if (at >= 0 && (best == null || at < best.first)) {
                    best = Triple(at, token, value)
                    break
                }
            }
        }
        if (best == null) {
            append(rest)
            break
        }
        append(rest.substring(0, best.first))
        withStyle(style.merge(SpanStyle(color = color))) { append(best.third) }
        rest = rest.substring(best.first + best.second.length)
    }
}
