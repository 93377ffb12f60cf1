/*
 * Defines the label for a chat popup's award button as a stateless composable lambda with a
 * RowScope receiver, so it fits any slot of that type, such as a Material Button's content. Its
 * text and color come from resources on each composition.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.wording.R as WordingR

object ChatUserPopupViewComposables {

    /**
     * fillMaxWidth with TextAlign.Center centers the text across the whole row. The 0.48sp letter
     * spacing is 3% of the 16sp font, and the 22.4sp line height is 1.4 times it.
     */
    val awardButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(WordingR.string.chat_send_an_award),
            modifier = Modifier.fillMaxWidth(),
            style = TextStyle(
                fontSize = 16.sp,
                fontWeight = FontWeight(600),
                color = colorResource(R.color.content_bg),
                textAlign = TextAlign.Center,
                letterSpacing = 0.48.sp,
                lineHeight = 22.4.sp
            )
        )
    }

}
