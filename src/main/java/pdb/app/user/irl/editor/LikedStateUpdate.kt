package pdb.app.user.irl.editor

import unnamed.withValue

/**
 * Marks a like request as in progress by copying the UiState with isLoading set through withValue
 * to true, leaving isDone as it was.
 */
object LikedStateUpdate : (StoryEditorViewModel.UiState) -> StoryEditorViewModel.UiState {
    override fun invoke(emitUpdate: StoryEditorViewModel.UiState): StoryEditorViewModel.UiState {
        return emitUpdate.copy(isLoading = withValue(
            emitUpdate.isLoading,
            true))
    }
}
