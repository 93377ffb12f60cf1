/*
 * A state reducer that, given the saved story, marks loading as finished and wraps that story in a
 * fresh ContentBlock for the editor state.
 */
package pdb.app.user.irl.editor

import pdb.app.repo.irl.Story

import unnamed.ContentBlock
import unnamed.withValue

internal class ApplyUpdatedStory(
  private val updatedStory: Story,
) : (StoryEditorViewModel.UiState) -> StoryEditorViewModel.UiState {
  override fun invoke(it: StoryEditorViewModel.UiState): StoryEditorViewModel.UiState {
    return it.copy(
      isLoading = it.isLoading withValue false,
      irlContentBlock = it.irlContentBlock withValue ContentBlock(updatedStory),
    )
  }
}
