/*
 * Replaces any UI event with one that holds the given list position and clears the loading flag.
 */
package pdb.app.user.irl

class SetCurrentPosition(
  private val currentPosition: Int,
) : (HomeFeedsViewModel.UiEvent) -> HomeFeedsViewModel.UiEvent {
  override fun invoke(emitUpdate: HomeFeedsViewModel.UiEvent): HomeFeedsViewModel.UiEvent = HomeFeedsViewModel.UiEvent(
    currentPosInList = currentPosition,
    isLoading = false,
  )
}
