/*
 * Draws two pieces of a vote breakdown in Jetpack Compose: one labeled horizontal bar with a
 * percent and count caption, and a header row with a name, a count string and an arrow that
 * rotates when the section opens or closes. The bar's width comes from item.ratio scaled by
 * fillRatio. The caption's measured width is reported through onTextLenChanged, so a caller can
 * adjust fillRatio. The header keeps no expanded state of its own: it reads isExpended and calls
 * onToggleClick, so the caller owns and flips that state.
 */
package unnamed

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import pdb.app.base.R

/**
 * countInfo is evaluated at each composition; by default it joins item.percent, a percent sign and
 * the formatted count in parentheses, e.g. percent 40 gives "40%(…)". fillRatio defaults to 1f,
 * which leaves the bar at item.ratio.
 */
@Composable
fun renderBreakdownItem(
    modifier: Modifier,
    item: BreakdownItem,
    countInfo : () -> String = { "${item.percent}%(${CountFormatter.format(item.count)})" },
    fillRatio: Float = 1f,
    onTextLenChanged : ((Int) -> Unit)? = null)
{
    Column (
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    )
    {
        Text(
            text = item.label,
            style = TextStyle(
                color = colorResource(R.color.gray_03),
                fontSize = 14.sp,
                fontWeight = FontWeight(400),
                letterSpacing = 0.42.sp,
                lineHeight = 19.6.sp,
            ),
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The Spacer is measured first, so its fraction applies to the whole Row width and the
            // caption gets what is left. For example, ratio 0.5 and fillRatio 0.8 fill 40% of the
            // width. widthIn(min = 7.dp) keeps a visible pill even when the product is 0.
            Spacer(modifier = Modifier
                .height(14.dp)
                .widthIn(min = 7.dp)
                .fillMaxWidth(item.ratio * fillRatio)
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            colorResource(R.color.pbdgreen_04),
                            colorResource(R.color.pbdgreen_03)
                        )
                    ),
                    shape = CircleShape
                ))

            // onSizeChanged reports the caption width in pixels, not dp, after layout and again
            // whenever it changes; with a null callback nothing is reported.
            Text(
                text = countInfo(),
                modifier = Modifier.onSizeChanged { onTextLenChanged?.invoke(it.width) },
                style = TextStyle(
                    color = colorResource(R.color.gray_04),
                    fontSize = 10.sp,
                    fontWeight = FontWeight(400),
                    textAlign = TextAlign.Center,
                    letterSpacing = 0.3.sp,
                    lineHeight = 14.sp,
                ),
            )
        }
    }

}

/**
 * isExpended is a lambda read during composition, so the arrow's target angle follows whatever
 * state it reads.
 */
@Composable
fun renderBreakdownTitle(modifier: Modifier, breakdown: VoteBreakdownCell, isExpended: () -> Boolean, onToggleClick: () -> Unit) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    )
    {
        // weight(1f) gives the text column all width not taken by the 32dp arrow, which pushes the
        // arrow to the row's end. CenterVertically centers the text against the arrow.
        Column (
            modifier = Modifier
                .weight(1f)
                .align(alignment = Alignment.CenterVertically),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start)
        {
            Row (horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.Top)
            {
                Text(text = breakdown.name,
                    style = TextStyle(
                        color = colorResource(R.color.gray_02),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(600),
                        letterSpacing = 0.42.sp,
                        lineHeight = 19.6.sp,
                    ),
                )
                Text(text = breakdown.countStr,
                    style = TextStyle(
                        color = colorResource(R.color.gray_04),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(600),
                        letterSpacing = 0.42.sp,
                        lineHeight = 19.6.sp,
                    ),
                )
            }
        }

        // animateFloatAsState animates between 0 and 180 degrees when isExpended() changes, so the
        // arrow flips instead of jumping.
        val rotation by animateFloatAsState(
            targetValue = if (isExpended()) 180f else 0f,
            label = "rotate"
        )

        // Modifier order matters: onClick and the tinted circle cover the full 32dp box, padding
        // then insets the icon to 28dp, and rotate turns only the icon drawn inside the padding.
        Image(painter = painterResource(R.drawable.ic_dropdown_arrow),
            contentDescription = "",
            modifier = Modifier
                .size(32.dp)
                .onClick(onToggleClick)
                .background(
                    colorResource(R.color.pbdgreen_04).copy(alpha = 0.1f),
                    shape = CircleShape
                )
                .padding(2.dp)
                .rotate(rotation),
            contentScale = ContentScale.FillBounds,
            colorFilter = ColorFilter.tint(colorResource(R.color.pbdgreen_04))
        )
    }
}
