/*
 * Reacts to a preference UiState. While confirmState is LOADING it refreshes the fragment's
 * content, and for any other state it reloads the feed.
 */
package pdb.app.user.irl.feed

import pdb.app.user.irl.preference.IRLPreferenceViewModel
import unnamed.LoadState

class PreferenceStateHandler(
    private val fragment: HomeFeedsFragment,
) {
    suspend operator fun invoke(state: IRLPreferenceViewModel.UiState) {
        if (state.confirmState == LoadState.LOADING) {
            fragment.refreshContent()
        } else {
            HomeFeedsFragment.reloadFeed(fragment)
        }
    }
}
