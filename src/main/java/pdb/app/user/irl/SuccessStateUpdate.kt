/*
 * Event mapper that sets loading true, refreshing false and state SUCCESS. The event is built new
 * and does not use the incoming one.
 */
package pdb.app.user.irl

private object SuccessStateUpdate : (HomeFeedsViewModel.UiEvent) -> HomeFeedsViewModel.UiEvent {
    override fun invoke(emitUpdate: HomeFeedsViewModel.UiEvent): HomeFeedsViewModel.UiEvent {
        return HomeFeedsViewModel.UiEvent(
            loading = true,
            refreshing = false,
            state = LoadState.SUCCESS
        )
    }
}
