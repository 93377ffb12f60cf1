/*
 * Holds shared composable lambdas: one spacer for a lazy list and two gray text labels for rows.
 * Callers reuse each value instead of building a new lambda.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import pdb.app.base.R
import pdb.app.wording.R as WordingR

object TrendingPagerComposables {
    /**
     * Draws an 8dp full-width gap filled with the window background color, used as a lazy list
     * item.
     */
    val spacerLambda: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier
                .height(8.dp)
                .fillMaxWidth()
                .background(colorResource(id = R.color.window_bg))
        )
    }

    /**
     * Strings come from WordingR, the alias that keeps the wording module's R apart from the base
     * R used for colors; both labels use gray_01.
     */
    val copyTextLambda: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = WordingR.string.common_copy), color = colorResource(id = R.color.gray_01))
    }

    val translateTextLambda: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = WordingR.string.translate_via_google), color = colorResource(id = R.color.gray_01))
    }
}
