/*
 * Holds six composable lambdas as values on one object, so callers can pass them where a
 * composable slot or lazy list item is expected. They share no state and need no call order. Two
 * of them draw nothing, two add a 48 dp gap as lazy list items, one adds a spacer with no size,
 * and one draws the award row.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.wording.R as WordingR

object AwardCenterComposables {
    /**
     * Sets no size, only a transparent background, so the space it takes comes from the
     * constraints its parent gives it.
     */
    val topSpacerLambda: @Composable (() -> Unit) = {
        Spacer(modifier =
        Modifier
            .background(Color.Transparent))
    }

    val placeholderLambda: @Composable (() -> Unit) = {}

    /**
     * The icon's 10 dp top and bottom padding around its 20 dp size makes the row 40 dp tall, and
     * the text is centred inside that height.
     */
    val awardRowLambda: @Composable ColumnScope.() -> Unit = {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // An unspecified tint keeps the drawable's own colours instead of tinting it with one
            // colour.
            Icon(
                imageVector = ImageVector.vectorResource(id = R.drawable.ic_award_colorful),
                contentDescription = "Award",
                modifier = Modifier
                    .padding(start = 12.dp, top = 10.dp, end = 0.dp, bottom = 10.dp)
                    .size(20.dp),
                tint = Color.Unspecified
            )
            // The align call overrides the row's top alignment for the text only; the 19.6 sp line
            // height is 1.4 times the 14 sp font size.
            Text(
                text = stringResource(WordingR.string.user_award_myself),
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(end = 12.dp),
                style = TextStyle(
                    color = colorResource(R.color.gray_02),
                    fontSize = 14.sp,
                    fontWeight = FontWeight(600),
                    letterSpacing = 0.42.sp,
                    lineHeight = 19.6.sp
                )
            )
        }
    }

    val rankingItemLambda: @Composable (RowScope.() -> Unit) = {}

    /**
     * This is the same 48 dp gap as spacer48Lambda below.
     */
    val bottomSpacerLambda: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.height(48.dp)
        )
    }

    val spacer48Lambda: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(48.dp))
    }
}
