/*
 * Produces a copy of the state whose geo search result holds null rather than ClearRegionFilter's
 * empty list; StateChangeHandler applies it to cancel requests.
 */
package pdb.app.user.irl.preference

import pdb.app.user.irl.preference.IRLFeedPreferenceViewModel.UiState
import pdb.app.repo.irl.Option
import unnamed.withValue

/**
 * Sets the geo search result to null.
 */
object ClearRelationshipFilter : (UiState) -> UiState {

    override fun invoke(update: UiState): UiState {
        return update.copy(
            geoSearchResult = update.geoSearchResult.withValue<List<Option>?>(null),
        )
    }
}
