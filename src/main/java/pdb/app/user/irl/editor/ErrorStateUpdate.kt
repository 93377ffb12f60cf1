/*
 * Marks the editor preview as failed by copying the UiState with previewLoadState set through
 * withValue to LoadState.ERROR; other fields are kept.
 */
package pdb.app.user.irl.editor

import unnamed.LoadState
import unnamed.withValue

object ErrorStateUpdate : (StoryEditorViewModel.UiState) -> StoryEditorViewModel.UiState {
    override fun invoke(emitUpdate: StoryEditorViewModel.UiState): StoryEditorViewModel.UiState {
        return emitUpdate
            .copy(previewLoadState = withValue(
                    emitUpdate.previewLoadState,
                    LoadState.ERROR))
    }
}
