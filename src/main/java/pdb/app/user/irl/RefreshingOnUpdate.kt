/*
 * Event mapper that ignores the incoming event and returns a new one with refreshing true.
 */
package pdb.app.user.irl

private object RefreshingOnUpdate : (HomeFeedsViewModel.UiEvent) -> HomeFeedsViewModel.UiEvent {
    override fun invoke(emitUpdate: HomeFeedsViewModel.UiEvent): HomeFeedsViewModel.UiEvent {
        return HomeFeedsViewModel.UiEvent(
            refreshing = true
        )
    }
}
