/*
 * Event mapper that ends refreshing, shows the banner and sets the state to SUCCESS, ignoring the
 * incoming event.
 */
package pdb.app.user.irl

private object SuccessFlagUpdate : (HomeFeedsViewModel.UiEvent) -> HomeFeedsViewModel.UiEvent {

    override fun invoke(emitUpdate: HomeFeedsViewModel.UiEvent): HomeFeedsViewModel.UiEvent {
        return HomeFeedsViewModel.UiEvent(refreshing = false, showBanner = true, state = LoadState.SUCCESS)
    }
}
