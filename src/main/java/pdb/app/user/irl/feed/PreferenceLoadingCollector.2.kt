package pdb.app.user.irl.feed

import pdb.app.user.irl.preference.IRLPreferenceViewModel
import unnamed.LoadState2

internal class PreferenceLoadingCollector(private val f: HomeFeedsFragment) {
    suspend operator fun invoke(s: IRLPreferenceViewModel.UiState) {
        // Any state other than LOADING triggers a refresh on resume.
        if (s.confirmState == LoadState2.LOADING) f.showLoading() else f.refreshOnResume()
    }
}
