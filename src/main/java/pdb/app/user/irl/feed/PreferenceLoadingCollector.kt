/*
 * Shows the fragment's loading state while preference confirmation is loading, and refreshes the
 * home feed on any other confirm state.
 */
package pdb.app.user.irl.feed

import pdb.app.user.irl.preference.IRLPreferenceViewModel
import unnamed.LoadState

class PreferenceLoadingCollector(private val fragment: FeedsPagerFragmentPerf) {
    suspend operator fun invoke(state: IRLPreferenceViewModel.UiState) {
        if (state.confirmState == LoadState.LOADING) {
            fragment.showLoading()
        } else {
            fragment.refreshHomeFeed()
        }
    }
}
