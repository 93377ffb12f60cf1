package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import pdb.app.base.R.drawable
import pdb.app.wording.R

/**
 * Grid item for the load state; the scope property is the outer BoxWithConstraints, not the grid
 * item scope.
 */
internal class NearbyLoadStateContent(
    private val isNoUser: Boolean,
    private val scope: BoxWithConstraintsScope,
    private val loadState: LoadState,
    private val onRequestRefresh: () -> Unit,
    private val onRequestToMeetTab: () -> Unit,
) : @Composable LazyGridItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope) {
        // With no users the box is at least the available height less 24dp, e.g. 800dp gives
        // 776dp, so the empty view fills the screen.
        val modifier = if (isNoUser) {
            Modifier.requiredSizeIn(
                minHeight = this.scope.maxHeight - 24.dp,
            )
        } else {
            Modifier
        }
        Box(
            modifier = modifier,
        ) {
            // Centred with a 120dp minimum so loading and error states keep a visible height.
            LoadState(
                modifier = Modifier
                    .requiredSizeIn(minHeight = 120.dp)
                    .align(Alignment.Center),
                loadState = loadState,
                noItemView = {
                    EmptyActionView(
                        modifier = Modifier.fillMaxWidth(),
                        desc = stringResource(R.string.nearby_no_permission_tips_v3),
                        action = stringResource(R.string.nearby_no_user_empty_action),
                        topSpacing = 240.dp,
                        itemSpacing = 140.dp,
                        image = drawable.img_plant_empty,
                        onActionClick = onRequestToMeetTab,
                    )
                },
                onRequestRefresh = onRequestRefresh,
            )
        }
    }
}
