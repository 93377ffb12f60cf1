package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Button contents of the award sheet.
 */
object ButtonLambdas {
    /** Label of the button that gives the selected award. */
    val sendLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(pdb.app.wording.R.string.award),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
