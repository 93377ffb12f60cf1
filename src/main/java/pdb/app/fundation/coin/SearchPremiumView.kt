/*
 * Shows a premium advanced-search prompt as a Compose-backed Android view that fills its width and
 * hands icon, texts and click handlers to coinConsumeContent. The main action text is built from a
 * string resource whose brace-marked words are shown in the premium color and semibold. The three
 * callback fields are read only when a click happens, so they can be set or replaced after the
 * view is created, and a null callback turns that click into a no-op.
 */
package pdb.app.fundation.coin

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pdb.app.base.R.color
import pdb.app.base.R.drawable
import pdb.app.wording.R.string
import unnamed.AppContextProvider
import unnamed.coinConsumeContent
import unnamed.getColorCompat

class SearchPremiumView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = 0
) : AbstractComposeView(context, attributeSet, style) {

    var onMainActionClick: (() -> Unit)? = null
    var onSecondActionClick: (() -> Unit)? = null
    var onCancelClick: (() -> Unit)? = null

    @Composable
    override fun Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Two equal-weight spacers split the leftover height, so the prompt sits in the
            // vertical middle of the column.
            Spacer(Modifier.weight(1f))
            val icon = drawable.ic_feature_premium_search
            val title = stringResource(string.premium_advance_search_title)
            val subtitle = stringResource(string.premium_advance_search_subtitle)
            val mainAction = createMainAction()
            val secondAction = AnnotatedString(stringResource(string.premium_advance_search_cancel_action_v2))
            coinConsumeContent(
                icon = icon,
                title = title,
                subtitle = subtitle,
                mainAction = mainAction,
                secondAction = secondAction,
                onMainActionClick = { onMainActionClick?.invoke() },
                onSecondActionClick = { onSecondActionClick?.invoke() },
                onCancelClick = { onCancelClick?.invoke() }
            )
            Spacer(Modifier.weight(1f))
        }
    }

    @Composable
    private fun createMainAction(): AnnotatedString {
        return buildAnnotatedString {
            // Matches one brace pair around a non-empty, brace-free run, such as "{Pro}"; nested
            // or empty braces do not match.
            val regex = Regex("\\{([^{}]+)\\}")

            val text = stringResource(string.premium_advance_search_main_action)

            val matches = regex.findAll(text)

            // Each brace becomes a space, so the match offsets still fit the appended text
            val cleanText = Regex("[{}]").replace(text, " ")
            append(cleanText)

            for (match in matches) {
                // Trace for "Try {Pro} now": the match range is 4..8, so start 5 skips the opening
                // brace and the exclusive end 8 drops the closing one, styling only "Pro".
                val start = match.range.first + 1
                val end = match.range.last
                // The color is read through the application context on each build, not from the
                // Compose theme.
                addStyle(SpanStyle(color = Color(AppContextProvider.appContext().getColorCompat(color.premium_main)), fontWeight = FontWeight.SemiBold), start, end)
            }
        }
    }
}
