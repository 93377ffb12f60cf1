/*
 * Renders a grid cell of small, centered gray text about a received award. It uses the state's
 * ready-made description when there is one; otherwise it builds a sentence with the bonus minutes
 * shown in green.
 */
package unnamed

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R.color
import pdb.app.wording.R

@Composable
fun LazyGridItemScope.AwardReceivedItem(
    state: AwardReceivedState,
) {
    // A non-null description is used as is. Otherwise the self sentence is used when
    // targetUserName is null or empty, and the sentence naming that user is used in every other
    // case.
    val annotatedString = state.description ?: buildAnnotatedString {
        if (state.targetUserName.isNullOrEmpty()) {
            val mins = "+" + stringResource(R.string.x_mins, 3)
            val text = stringResource(R.string.user_awrad_received_self, mins)
            append(text)
            // Finds where the bonus text ("+" followed by the x_mins text for 3) sits inside the
            // formatted sentence, so only that part is colored green.
            val minsIdx = text.indexOf(mins)
            addStyle(
                SpanStyle(color = colorResource(color.pbdgreen_04)),
                minsIdx,
                minsIdx + mins.length
            )
        } else {
            // Highlights the bonus the same way as the self branch, but also passes the target
            // user's name into the sentence template.
            val mins = "+" + stringResource(R.string.x_mins, 3)
            val text = stringResource(R.string.user_awrad_received_others, state.targetUserName, mins)
            append(text)
            val minsIdx = text.indexOf(mins)
            addStyle(
                SpanStyle(color = colorResource(color.pbdgreen_04)),
                minsIdx,
                minsIdx + mins.length
            )
        }
    }

    Text(
        text = annotatedString,
        modifier = Modifier.padding(
            vertical = 32.dp,
            horizontal = 48.dp,
        ),
        color = colorResource(color.gray_04),
        fontSize = 12.sp,
        textAlign = TextAlign.Center,
    )
}
