/*
 * State reducer that sets showIRLGuideForOldUser to true through withValue and keeps every other
 * state field through copy.
 */
package pdb.app.user.irl

private object ClearNoticeFlagUpdate : (HomeFeedsViewModel.UiState) -> HomeFeedsViewModel.UiState {
    override fun invoke(updateState: HomeFeedsViewModel.UiState): HomeFeedsViewModel.UiState {
        return updateState.copy(
            showIRLGuideForOldUser = updateState.showIRLGuideForOldUser.withValue(true)
        )
    }
}
