/*
 * A reducer that keeps every UiState field except manualVerified, which it sets through withValue
 * to a newly generated randomUuid() value.
 */
package pdb.app.user.irl.editor

import unnamed.randomUuid
import unnamed.withValue

internal object ClearLabels : (StoryEditorViewModel.UiState) -> StoryEditorViewModel.UiState {
  override fun invoke(it: StoryEditorViewModel.UiState): StoryEditorViewModel.UiState =
    it.copy(
      manualVerified = it.manualVerified withValue randomUuid(),
    )
}
