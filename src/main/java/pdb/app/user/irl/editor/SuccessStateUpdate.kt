/*
 * Builds the UiState that follows a successful preview fetch from two inputs: the fetched feed
 * Result and a separate list of stories.
 */
package pdb.app.user.irl.editor

import pdb.app.network.Result
import pdb.app.repo.irl.IRLFeedPreview
import pdb.app.repo.irl.Story

import unnamed.LoadState
import unnamed.loadStateOf
import unnamed.withValue

class SuccessStateUpdate(
    private val resultStories: List<Story> ,
    private val result: Result<IRLFeedPreview>) : (StoryEditorViewModel.UiState) -> StoryEditorViewModel.UiState {
    /**
     * previewLoadState comes from loadStateOf over resultStories with LoadState.SUCCESS;
     * previewFeed is the result's profile with its stories replaced by resultStories, so the
     * passed list takes precedence over the profile's own stories; manualVerified is copied
     * straight from the profile's user without withValue.
     */
    override fun invoke(emitUpdate: StoryEditorViewModel.UiState): StoryEditorViewModel.UiState {
        return emitUpdate
            .copy(
                previewLoadState = withValue(
                    emitUpdate.previewLoadState,
                    loadStateOf(
                        resultStories,
                        LoadState.SUCCESS)),
                previewFeed = withValue(
                    emitUpdate.previewFeed,
                    result.data.profile.copy(
                        stories = resultStories)),
                manualVerified = result.data.profile.user.manualVerified
            )
    }
}
