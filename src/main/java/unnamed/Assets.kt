package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Shared pieces of the offer cards.
 */
object Assets {
    /** Label of the "miss out" button that dismisses an offer. */
    val missOutLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(pdb.app.wording.R.string.miss_out),
            fontSize = 12.sp,
            fontWeight = FontWeight.W400,
            color = colorResource(pdb.app.base.R.color.gray_03)
        )
    }
}
