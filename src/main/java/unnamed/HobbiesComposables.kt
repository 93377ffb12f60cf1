/*
 * Supplies two composable lambdas used as slot content: an empty BoxScope block and a
 * LazyItemScope block that draws the default-collections label.
 */
package unnamed

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R.color
import pdb.app.wording.R.string

object HobbiesComposables {
    // The setting action cell shows no trailing content.
    val settingActionCellLambda:@Composable BoxScope.() -> Unit = {

    }

    /**
     * Draws a 12sp gray label, inset 12dp from the start and 24dp from the top; weight 400 is the
     * normal weight, and the 16.8sp line height is 1.4 times the font size.
     */
    val defaultCollectionsLambda:@Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(id = string.default_collections),
            modifier = Modifier
                .padding(start = 12.dp, top = 24.dp),
            style = TextStyle(
                color = colorResource(id = color.gray_04),
                fontSize = 12.sp,
                fontWeight = FontWeight(400),
                letterSpacing = 0.24.sp,
                lineHeight = 16.8.sp,
            )
        )
    }

}
