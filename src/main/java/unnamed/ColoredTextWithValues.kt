package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString

/**
 * [text] with each placeholder (the first of a pair) replaced by its value (the second), then
 * coloured like [coloredText]. [keepFirst] keeps the first occurrence only of each placeholder
 * replaced when set.
 */
fun coloredTextWithValues(
    text: String,
    color: Color,
    values: List<ValuePair<*, *>>,
    keepFirst: Boolean = false,
): AnnotatedString {
    val replaced = values.fold(text) { acc, pair ->
        val key = pair.first.toString()
        val value = pair.second.toString()
        if (keepFirst) acc.replaceFirst(key, value) else acc.replace(key, value)
    }
    return coloredText(replaced, color)
}
