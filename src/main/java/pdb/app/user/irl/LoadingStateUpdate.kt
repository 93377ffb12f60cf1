/*
 * Event mapper that discards the incoming event and returns a new one with state LOADING.
 */
package pdb.app.user.irl

private object LoadingStateUpdate : (HomeFeedsViewModel.UiEvent) -> HomeFeedsViewModel.UiEvent {
    override fun invoke(emitUpdate: HomeFeedsViewModel.UiEvent): HomeFeedsViewModel.UiEvent {
        return HomeFeedsViewModel.UiEvent(
            state = LoadState.LOADING
        )
    }
}
