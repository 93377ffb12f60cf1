/*
 * Holds two composable content lambdas as object-level values, so every reference returns the same
 * lambda instance. One renders an animated Int label in small orange semibold text. The other
 * renders a full-width, centered, uppercase recharge caption for a button row.
 */
package unnamed

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.wording.R as WordingR

object CoinPurchaseSingletons {
    /**
     * The receiver is the animated content scope, and level is the target value being shown,
     * formatted through formatTimes.
     */
    val labelLambda:
        @Composable
        AnimatedContentScope.(Int) -> Unit =
        { level ->
            Text(
                text = level.formatTimes(),
                color = colorResource(R.color.orange_04),
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
        }

    val buttonLambda: @Composable RowScope.() -> Unit = {
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(WordingR.string.common_recharge).uppercase(),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            color = colorResource(R.color.bg_02),
            textAlign = TextAlign.Center
        )
    }
}
