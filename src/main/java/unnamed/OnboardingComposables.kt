/*
 * Holds reusable pieces of onboarding UI as composable lambdas stored in vals, so each caller
 * passes the same instance rather than building a new one. Most of them take a RowScope receiver
 * and use align(Alignment.CenterVertically), which is only reachable inside a Row-like scope. The
 * month and year labels take no receiver and fit a plain composable slot. Colors and most text are
 * resolved from resources while composing, so they follow the current theme and locale.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.wording.R as WordingR

object OnboardingComposables {

    /**
     * ContentScale.FillWidth scales the arrow to the width it gets. The 8dp start padding keeps it
     * apart from whatever comes before it in the row.
     */
    val arrowIconLambda: @Composable RowScope.() -> Unit = {
        Image(
            painter = painterResource(id = R.drawable.ic_arrow_right),
            contentDescription = "",
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(start = 8.dp),
            contentScale = ContentScale.FillWidth,
            colorFilter = ColorFilter.tint(colorResource(R.color.gray_01)),
        )
    }

    // The right arrow turned by 180 degrees serves as the back icon
    val backIconLambda: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.ic_arrow_right),
            contentDescription = "back",
            modifier = Modifier
                .size(24.dp)
                .rotate(180f),
            tint = colorResource(R.color.gray_03)
        )
    }

    /**
     * "MM" is a literal, not a string resource, so it reads the same in every locale.
     */
    val monthTextLambda: @Composable () -> Unit = {
        Text(
            text = "MM",
            color = colorResource(R.color.gray_04),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }

    /**
     * Matches monthTextLambda in color, size and weight, so the two labels look alike when shown
     * side by side.
     */
    val yearTextLambda: @Composable () -> Unit = {
        Text(
            text = "YYYY",
            color = colorResource(R.color.gray_04),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }

    /**
     * Icon and label are both tinted gray_03 so they read as one control. The label's 8dp start
     * padding spaces it from the 24dp icon, and only the label is explicitly centered vertically.
     */
    val editButtonLambda: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_edit),
            contentDescription = "EditAvatar",
            modifier = Modifier.size(24.dp),
            tint = colorResource(R.color.gray_03)
        )
        Text(
            text = stringResource(WordingR.string.common_edit),
            modifier = Modifier
                .wrapContentWidth()
                .padding(start = 8.dp)
                .align(Alignment.CenterVertically),
            color = colorResource(R.color.gray_03),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
    }

    /**
     * Same arrow image and padding as arrowIconLambda, placed after the done label. Both children
     * use bg_02 so the text and the arrow match. The text style repeats the award label's values:
     * 0.48sp spacing and 22.4sp line height on 16sp.
     */
    val doneButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(WordingR.string.onboarding_pre_pagers_done),
            modifier = Modifier.align(Alignment.CenterVertically),
            style = TextStyle(
                fontSize = 16.sp,
                fontWeight = FontWeight(600),
                color = colorResource(R.color.bg_02),
                textAlign = TextAlign.Center,
                letterSpacing = 0.48.sp,
                lineHeight = 22.4.sp
            )
        )
        Image(
            painter = painterResource(id = R.drawable.ic_arrow_right),
            contentDescription = "",
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(start = 8.dp),
            contentScale = ContentScale.FillWidth,
            colorFilter = ColorFilter.tint(colorResource(R.color.bg_02)),
        )
    }

}
