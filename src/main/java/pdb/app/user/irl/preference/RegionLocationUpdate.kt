package pdb.app.user.irl.preference

import pdb.app.repo.user.UserRegion
import pdb.app.user.irl.preference.IRLFeedPreferenceViewModel.UiState
import unnamed.withValue

/**
 * Sets the location settings filter from whether the region uses the device location.
 */
class RegionLocationUpdate(
    private val region: UserRegion?,
) : (UiState) -> UiState {

    override fun invoke(update: UiState): UiState {
        val next = update.locationSettingsFilter

        // A null region and a null useLocation both give false; only an explicit true enables it.
        return update.copy(
            locationSettingsFilter = next.withValue(region?.useLocation == true)
        )
    }
}
