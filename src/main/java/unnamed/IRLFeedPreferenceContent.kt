package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import pdb.app.user.appsetting.LocationSheet
import pdb.app.user.irl.preference.IRLFeedPreferenceViewModel

/**
 * The feed preference page's location sheet: shown from the location row, it switches between
 * the nearby region and worldwide through the page's view model.
 */
@Composable
fun IRLFeedPreferenceContent(viewModel: IRLFeedPreferenceViewModel) {
    val pageState = viewModel.pageState.collectAsState().value
    if (pageState.showPermissionDenyConfirm) {
        LocationSheet(
            isNearByEnable = pageState.useLocation,
            locationDisplay = pageState.hometown,
            loadState = pageState.loadState,
            onRequestEnableNearby = { viewModel.requestLocation(it) },
            onDismissRequest = { viewModel.showPermissionDenyConfirm(false) },
        )
    }
}
