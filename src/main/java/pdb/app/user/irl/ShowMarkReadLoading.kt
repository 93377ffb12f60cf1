/*
 * Maps any UI event to a new event whose loading flag is true; the input is ignored.
 */
package pdb.app.user.irl

class ShowMarkReadLoading : (HomeFeedsViewModel.UiEvent) -> HomeFeedsViewModel.UiEvent {
  override fun invoke(emitUpdate: HomeFeedsViewModel.UiEvent): HomeFeedsViewModel.UiEvent =
    HomeFeedsViewModel.UiEvent(isLoading = true)
}
