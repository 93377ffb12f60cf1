package pdb.app.user.profile

import unnamed.consumeIfChanged

class ProfileStateCollector(
    private val fragment: ProfileDetailFragment
) : suspend (ProfileDetailViewModel.UiState) -> Unit {

    override suspend fun invoke(uiState: ProfileDetailViewModel.UiState) {
        // A new refresher is built for each state and handed to consumeIfChanged with createdPost.
        uiState.createdPost.consumeIfChanged(PeekTabRefresher(fragment))
    }
}
