/*
 * Applies a fetched IRL preview to UState. Each story is wrapped in a StoryItem, irlState depends
 * on the current user's IRL setting, and irlContentBlock takes the preview's profile.
 */
package pdb.app.user

import pdb.app.network.Result
import pdb.app.repo.irl.IRLFeedPreview
import pdb.app.repo.irl.Story
import unnamed.LoadState
import unnamed.StoryItem
import unnamed.StoryLoadState
import unnamed.withValue

internal class StoriesStateUpdate(
    private val stories: List<Story>,
    private val viewModel: HomeUserProfileViewModel,
    private val result: Result<IRLFeedPreview>,
) : (HomeUserProfileViewModel.UState) -> HomeUserProfileViewModel.UState {
    override fun invoke(updateState: HomeUserProfileViewModel.UState): HomeUserProfileViewModel.UState =
        updateState.copy(
            stories = updateState.stories.withValue(stories.map(::StoryItem)),
            irlState = updateState.irlState.withValue(
                if (viewModel.getCurrentUserFlow().value.getResult()?.irlSettings?.enable == true) {
                    StoryLoadState.of(stories, LoadState.SUCCESS)
                } else {
                    LoadState.EMPTY
                }
            ),
            irlContentBlock = result.data.profile,
        )
}
