/*
 * Draws a round notification badge for a positive count, either as a small plain dot or as a pill
 * that shows the count with an optional prefix. The caller's modifier runs first, then the minimum
 * size, fill, border and padding.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import pdb.app.base.R

@Composable
fun Badge(
    modifier: Modifier = Modifier,
    count: Int,
    isDot: Boolean = false,
    borderColor: Color = Color.Unspecified,
    prefix: String = "",
    color: Color = colorResource(id = R.color.sematic_notification),
) {
    // A zero or negative count renders nothing, not even an empty box.
    if (count > 0) {
        // Color.Unspecified means "no border"; any other color draws a 2dp ring, otherwise the
        // border width is 0dp.
        val hasBorder = borderColor != Color.Unspecified
        // Only a minimum size is set, so the dot stays a 12dp circle, while longer text widens the
        // 18dp badge into a pill through its 6dp side padding.
        val size = if (isDot) 12.dp else 18.dp
        Box(
            modifier = modifier.then(
                Modifier
                    .requiredSizeIn(minWidth = size, minHeight = size)
                    .background(color, CircleShape)
                    .border(
                        if (hasBorder) 2.dp else 0.dp,
                        borderColor,
                        CircleShape
                    )
                    .padding(horizontal = if (isDot) 0.dp else 6.dp, vertical = 0.dp)
            ),
            contentAlignment = Alignment.TopStart,
            propagateMinConstraints = false,
        ) {
            // Dot mode shows only the colored circle, without the count.
            if (isDot.not()) {
                // The label is the prefix followed by the number, so prefix "+" with count 3 shows
                // "+3".
                Text(
                    text = prefix + count,
                    modifier = Modifier.align(Alignment.Center),
                    color = colorResource(id = R.color.white),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.3.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 14.sp,
                )
            }
        }
    }
}
