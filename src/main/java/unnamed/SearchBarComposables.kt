/*
 * Keeps one shared composable lambda that draws the search icon, so callers can pass the same slot
 * content without rebuilding it.
 */
package unnamed

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.unit.dp
import pdb.app.base.R

object SearchBarComposables {
    /**
     * Draws a 24 dp bitmap icon tinted with the gray_01 resource at half opacity; colorResource is
     * read during composition on each invocation.
     */
    val searchIconLambda: @Composable () -> Unit = {
        Icon(
            bitmap = ImageBitmap.imageResource(R.drawable.ic_search),
            contentDescription = "search icon",
            modifier = Modifier.size(24.dp),
            tint = colorResource(id = R.color.gray_01).copy(alpha = 0.5f)
        )
    }
}
