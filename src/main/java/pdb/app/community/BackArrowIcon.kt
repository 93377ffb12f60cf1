/*
 * Draws a gray-tinted back arrow centered vertically on the start edge of the caller's box. It has
 * a 44 dp touch area whose click runs a FinishActivityAction built from the owner.
 */
package pdb.app.community

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import pdb.app.base.R
import unnamed.clickable

internal class BackArrowIcon(private val owner: HomeCommunityTabCompose) {

    @Composable
    operator fun invoke(boxScope: BoxScope) {
        // The receiver brings align into reach, since that modifier exists only inside BoxScope.
        with(boxScope) {
            Image(
                painter = painterResource(R.drawable.ic_back_arrow),
                contentDescription = "",
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .size(44.dp)
                    .clickable(FinishActivityAction(owner)),
                contentScale = ContentScale.Inside,
                colorFilter = ColorFilter.tint(colorResource(R.color.gray_01))
            )
        }
    }
}
