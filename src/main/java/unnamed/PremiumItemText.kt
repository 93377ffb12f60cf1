/*
 * Draws a check mark followed by the benefit text. The mark is always tinted premium_main, while
 * the text takes the caller's colour, which defaults to gray_01. The row aligns to the top, so
 * when the text wraps over several lines the check mark stays beside the first line instead of
 * moving to the middle.
 */
package unnamed

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One check-marked benefit line of an offer card.
 */
@Composable
fun PremiumItemText(text: String, color: Color = colorResource(id = pdb.app.base.R.color.gray_01)) {
    // The 5.5dp top padding is the only spacing between these lines when several are stacked in a
    // column.
    Row(
        modifier = Modifier.padding(top = 5.5.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The tint does not follow the color parameter, so every line's mark keeps the same
        // colour.
        Icon(
            imageVector = ImageVector.vectorResource(id = pdb.app.base.R.drawable.ic_chekced),
            contentDescription = "CheckOpt",
            modifier = Modifier.size(24.dp),
            tint = colorResource(id = pdb.app.base.R.color.premium_main)
        )
        // The 4dp padding on both sides spaces the text from the icon and leaves the same gap at
        // the end.
        Text(
            text = text,
            fontSize = 16.sp,
            color = color,
            letterSpacing = 0.48.sp,
            modifier = Modifier.padding(horizontal = 4.dp)
        )
    }
}
