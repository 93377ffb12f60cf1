/*
 * A stateless reducer that sets both isLoading and isDone to false through withValue and keeps
 * every other UiState field as it is.
 */
package pdb.app.user.irl.editor

import unnamed.withValue

internal object ClearVerificationFlags :
  (StoryEditorViewModel.UiState) -> StoryEditorViewModel.UiState {
  override fun invoke(it: StoryEditorViewModel.UiState): StoryEditorViewModel.UiState =
    it.copy(
      isLoading = it.isLoading withValue false,
      isDone = it.isDone withValue false,
    )
}
