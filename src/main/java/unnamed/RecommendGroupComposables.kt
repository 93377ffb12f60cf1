/*
 * Shared composable lambdas for the recommended groups screen: a centered top bar title, a
 * transparent spacer, and a tall full-width block filled with the window background color.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import pdb.app.base.R.color
import pdb.app.wording.R

/**
 * The BoxScope receiver lets the title align to the center of its parent box.
 */
val topBarTitleLambda: @Composable BoxScope.() -> Unit = {
    AppBarComponents.TopBarTitle(
        modifier = Modifier.align(alignment = Alignment.Center),
        title = stringResource(R.string.recommend_groups)
    )
}

/**
 * It has no size modifier, so it takes up no space unless the parent's constraints set a minimum
 * size.
 */
val spacerLambda = @Composable {
    Spacer(modifier = Modifier.background(color = Color.Transparent))
}

/**
 * This draws a 132dp tall block across the full width, not a thin line.
 */
val dividerLambda: @Composable LazyItemScope.() -> Unit = {
    Spacer(
        modifier = Modifier
            .height(height = 132.dp)
            .fillMaxWidth()
            .background(color = colorResource(color.window_bg))
    )
}
