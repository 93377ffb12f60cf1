/*
 * Renders the load-state area of the nearby list: an empty view whose action moves to the meet
 * tab, an error view that retries when tapped, or a plain status view for the remaining states.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import pdb.app.base.R.drawable
import pdb.app.wording.R

@Composable
internal fun NearbyLoadStateContent(
    isNoUser: Boolean,
    scope: BoxWithConstraintsScope,
    loadState: LoadState,
    onRequestRefresh: () -> Unit,
    onRequestToMeetTab: () -> Unit,
) {
    // With no users, the box is at least the parent's max height minus 24dp (for example, 600dp
    // gives 576dp), so the centred state view sits mid-page.
    val modifier = if (isNoUser) {
        Modifier.requiredSizeIn(
            minHeight = scope.maxHeight - 24.dp,
        )
    } else {
        Modifier
    }
    Box(
        modifier = modifier,
    ) {
        // Every state view gets a minimum height of 120dp and is centred in the box.
        val stateModifier = Modifier
            .requiredSizeIn(minHeight = 120.dp)
            .align(Alignment.Center)
        when (loadState) {
            LoadState.EMPTY -> EmptyActionView(
                modifier = stateModifier.fillMaxWidth(),
                text = stringResource(R.string.nearby_no_permission_tips_v3),
                actionText = stringResource(R.string.nearby_no_user_empty_action),
                imgWidth = 240.dp,
                imgHeight = 140.dp,
                imgResId = drawable.img_plant_empty,
                onActionClick = onRequestToMeetTab,
            )
            // Only ERROR is clickable, so onRequestRefresh can be triggered only after a failure.
            LoadState.ERROR -> LoadStateView(stateModifier.appClickable(onRequestRefresh), loadState)
            else -> LoadStateView(stateModifier, loadState)
        }
    }
}
