/*
 * Supplies one shared composable that draws a horizontal divider one dp thick, in a gray resource
 * color at ten percent opacity.
 */
package unnamed

import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import pdb.app.base.R

internal object HomeFriendsTabSingletons {
    val divider = @Composable {
        Divider(
            thickness = 1.dp,
            color = colorResource(R.color.gray_02).copy(alpha = 0.1f)
        )
    }
}
