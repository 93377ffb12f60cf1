/*
 * Shows the fragment's loading state while preference confirmation is loading; any other confirm
 * state triggers the fragment's resume refresh.
 */
package pdb.app.user.irl.feed

import pdb.app.user.irl.preference.IRLPreferenceViewModel
import unnamed.LoadState

internal class PreferenceLoadingCollector(private val f: HomeFeedsFragment) {
    suspend operator fun invoke(s: IRLPreferenceViewModel.UiState) {
        if (s.confirmState == LoadState.LOADING) f.showLoading() else f.refreshOnResume()
    }
}
