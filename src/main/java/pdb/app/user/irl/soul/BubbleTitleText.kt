/*
 * Draws a bubble's title as centred, primary-coloured text across the full column width, with no
 * line limit.
 */
package pdb.app.user.irl.soul

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import unnamed.LocalColors

@Composable
internal fun ColumnScope.BubbleTitleText(text: String) {
    // This uses the same size, spacing and line height as BubbleSubtitleText. Only the colour
    // differs, and this one has no minimum height or ellipsis.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.CenterHorizontally),
        style = TextStyle(
            color = LocalColors.current.primaryTextColor,
            fontSize = 14.sp,
            fontWeight = FontWeight(400),
            letterSpacing = 0.42.sp,
            lineHeight = 19.6.sp,
            textAlign = TextAlign.Center,
        )
    )
}
