package pdb.app.user.irl.preference

import pdb.app.user.irl.preference.IRLFeedPreferenceViewModel.UiState
import pdb.app.repo.irl.Option
import unnamed.withValue

/**
 * Sets the geo search result to an empty list.
 */
object ClearRegionFilter : (UiState) -> UiState {

    override fun invoke(update: UiState): UiState {
        // An empty list, not null; every other field is kept.
        return update.copy(
            geoSearchResult = update.geoSearchResult.withValue(emptyList<Option>()),
        )
    }
}
