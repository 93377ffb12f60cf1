package pdb.app.user.irl.editor

import unnamed.LoadState
import unnamed.withValue

/**
 * Marks the editor preview as loading by copying the UiState with previewLoadState set through
 * withValue to LoadState.LOADING; other fields are kept.
 */
object LoadingStateUpdate : (StoryEditorViewModel.UiState) -> StoryEditorViewModel.UiState {
    override fun invoke(emitUpdate: StoryEditorViewModel.UiState): StoryEditorViewModel.UiState {
        return emitUpdate
            .copy(previewLoadState = withValue(
                    emitUpdate.previewLoadState,
                    LoadState.LOADING))
    }
}
