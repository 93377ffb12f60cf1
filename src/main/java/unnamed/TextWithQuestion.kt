/*
 * Renders a clickable line of text that ends in a question-mark icon. The text, a space and an
 * inline-content placeholder are built into an annotated string, and the placeholder id maps to an
 * Icon drawn in the text's color. Without a style, a default gray 14sp style is used.
 */
package unnamed

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R

@Composable
fun TextWithQuestion(
    text: String,
    style: TextStyle? = null,
    onClick: () -> Unit
) {
    // A supplied style replaces these defaults entirely and is not merged with them.
    val textStyle = style ?: TextStyle(
        color = colorResource(id = R.color.gray_01),
        fontSize = 14.sp,
        fontWeight = FontWeight(400),
        letterSpacing = 0.42.sp,
        lineHeight = 19.6.sp
    )
    val annotatedString = AnnotatedString.Builder().apply {
        append(text)
        append(" ")
        // The id "quote" must match the key in inlineContentMap below, which supplies what fills
        // this slot.
        appendInlineContent("quote")
    }
    val inlineContentMap = mapOf(
        Pair(
            "quote",
            InlineTextContent(
                Placeholder(16.sp, 16.sp, PlaceholderVerticalAlign.Center)
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_question),
                    contentDescription = "question",
                    tint = textStyle.color
                )
            }
        )
    )
    Text(
        text = annotatedString.toAnnotatedString(),
        modifier = Modifier
            .padding(top = 16.dp)
            .clickAction(onClick),
        inlineContent = inlineContentMap,
        style = textStyle
    )
}
