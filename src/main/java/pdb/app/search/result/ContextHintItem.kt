/*
 * Grid item that, when the search state names a context, draws a bordered, tappable hint with the
 * MBTI-on-context message followed by an inline arrow. Tapping the box runs MbtiSearchClick with
 * the view. The text and the arrow are linked by the shared key "arrow": the annotated string
 * reserves a slot under that key, and the inline content map fills that slot with the arrow
 * content from SearchStarterSingletons.
 */
package pdb.app.search.result

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R.color
import pdb.app.wording.R.string

import unnamed.SearchStarterSingletons
import unnamed.onTap

internal @Composable
fun LazyGridItemScope.ContextHintItem(
    view: SearchStarterView
) {
        // Nothing is shown while the state carries no context
        val context = view.state.searchContextName ?: return
        // The top padding is applied before the border, so the 24dp gap sits outside the outline
        // while the 12dp padding added later sits inside it.
        val baseModifier = Modifier
            .fillMaxWidth()
            .padding(top = 24.dp)
        // The format string receives the state's mbti value first and the context name second.
        val contextHint = stringResource(string.search_mbti_on_context, view.state.mbti, context)
        Box(
            modifier = baseModifier
                .border(1.dp, colorResource(id = color.pbdgreen_04), RoundedCornerShape(8.dp))
                .padding(12.dp)
                .onTap(MbtiSearchClick(view)),
            contentAlignment = Alignment.TopStart,
        ) {
            // The hint text comes first and the arrow placeholder is appended after it, so the
            // arrow always trails the message.
            val message = buildAnnotatedString {
                append(contextHint)
                appendInlineContent("arrow")
            }

            // The key here must match the one given to appendInlineContent for the arrow to
            // appear. The 16sp square is vertically centred on the text line, so it scales with
            // the font size.
            val inlineContent = mapOf(
                "arrow" to InlineTextContent(
                    Placeholder(
                        width = 16.sp,
                        height = 16.sp,
                        placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
                    ),
                    SearchStarterSingletons.INSTANCE.arrowContent()
                )
            )
            Text(
                text = message,
                modifier = Modifier
                    .align(Alignment.Center),
                style = TextStyle(
                    color = colorResource(id = color.pbdgreen_04),
                    lineHeight = 16.8.sp,
                    fontSize = 12.sp,
                    fontWeight = FontWeight(400),
                    letterSpacing = 0.24.sp,
                ),
                inlineContent = inlineContent
            )
        }
    }
