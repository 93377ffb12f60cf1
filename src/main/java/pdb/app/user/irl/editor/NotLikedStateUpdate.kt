package pdb.app.user.irl.editor

import unnamed.withValue

/**
 * Ends a like request by copying the UiState with isLoading set through withValue to false and
 * isDone set to true, unlike ClearLikeStateUpdate, which sets both to false.
 */
object NotLikedStateUpdate : (StoryEditorViewModel.UiState) -> StoryEditorViewModel.UiState {
    override fun invoke(emitUpdate: StoryEditorViewModel.UiState): StoryEditorViewModel.UiState {
        return emitUpdate.copy(
            isLoading = withValue(
                    emitUpdate.isLoading,
                    false),
            isDone = withValue(
                    emitUpdate.isDone,
                    true)
        )
    }
}
