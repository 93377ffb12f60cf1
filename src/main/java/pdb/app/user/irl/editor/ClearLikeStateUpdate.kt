/*
 * Returns a copy of the editor UiState with isLoading and isDone both passed through withValue
 * with false, so neither like flag stays set.
 */
package pdb.app.user.irl.editor

import unnamed.withValue

object ClearLikeStateUpdate : (StoryEditorViewModel.UiState) -> StoryEditorViewModel.UiState {
    override fun invoke(emitUpdate: StoryEditorViewModel.UiState): StoryEditorViewModel.UiState {
        return emitUpdate.copy(
            isLoading = withValue(
                    emitUpdate.isLoading,
                    false),
            isDone = withValue(
                    emitUpdate.isDone,
                    false))
    }
}
