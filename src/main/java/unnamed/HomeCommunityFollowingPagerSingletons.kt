/*
 * Holds three composable lambdas as properties of a single object, so each is built once and the
 * same instance is handed out on every use. One draws a full-width gap for lazy lists, and two
 * draw gray text labels inside a row.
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
import pdb.app.base.R.color
import pdb.app.wording.R.string

/**
 * Composable lambdas shared by HomeCommunityFollowingPager.
 */
object HomeCommunityFollowingPagerSingletons {
    /**
     * The LazyItemScope receiver means this can only run as lazy list item content. Its 8 dp
     * height with the window background color makes a visible band between items.
     */
    val spacerLambda: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier
                .height(8.dp)
                .fillMaxWidth()
                .background(colorResource(id = color.window_bg)),
        )
    }

    /**
     * This draws only a label. The RowScope receiver fits row-content slots, and it has no click
     * handling of its own.
     */
    val copyButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = string.common_copy),
            color = colorResource(id = color.gray_01),
        )
    }

    /**
     * Uses the same gray color as the copy label, showing the translate-via-Google string
     * resource.
     */
    val translateViaGoogleLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = string.translate_via_google),
            color = colorResource(id = color.gray_01),
        )
    }
}
