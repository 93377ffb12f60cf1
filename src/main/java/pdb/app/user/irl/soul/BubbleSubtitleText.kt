/*
 * Draws a bubble's subtitle as centred, secondary-coloured text across the full column width, cut
 * to three lines with an ellipsis and never shorter than 60 dp.
 */
package pdb.app.user.irl.soul

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import unnamed.LocalColors

/**
 * This must be called inside a Column because align(Alignment.CenterHorizontally) comes from
 * ColumnScope.
 */
@Composable
internal fun ColumnScope.BubbleSubtitleText(text: String) {
    // The 60 dp minimum keeps the same height for one short line as for longer text. The 0.42 sp
    // letter spacing is 3% of the 14 sp size, and the 19.6 sp line height is 1.4 × 14.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 60.dp)
            .align(Alignment.CenterHorizontally),
        overflow = TextOverflow.Ellipsis,
        maxLines = 3,
        style = TextStyle(
            color = LocalColors.current.secondaryTextColor,
            fontSize = 14.sp,
            fontWeight = FontWeight(400),
            letterSpacing = 0.42.sp,
            lineHeight = 19.6.sp,
            textAlign = TextAlign.Center,
        )
    )
}
