/*
 * Maps any UI event to a new event whose loading flag is false; the input is ignored.
 */
package pdb.app.user.irl

class HideProfileLoading : (HomeFeedsViewModel.UiEvent) -> HomeFeedsViewModel.UiEvent {
  override fun invoke(emitUpdate: HomeFeedsViewModel.UiEvent): HomeFeedsViewModel.UiEvent =
    HomeFeedsViewModel.UiEvent(isLoading = false)
}
