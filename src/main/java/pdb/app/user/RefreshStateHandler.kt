/*
 * Stops the swipe-refresh indicator once a load state is present and is not LOADING; a null load
 * state changes nothing.
 */
package pdb.app.user

import unnamed.LoadState

class RefreshStateHandler(private val fragment: UserProfileFragment) {

    operator fun invoke(state: HomeUserProfileViewModel.UiState) {
        val loadState = state.loadState ?: return
        if (loadState != LoadState.LOADING) {
            fragment.binding.swipeRefresh.isRefreshing = false
        }
    }
}
