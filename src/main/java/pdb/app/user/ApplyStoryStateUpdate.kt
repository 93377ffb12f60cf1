/*
 * Builds a state reducer that, when invoked, rebuilds non-full-screen story items from the feed
 * and derives the IRL load state from the optional settings.
 */
package pdb.app.user

import pdb.app.network.IRLSettings
import pdb.app.repo.irl.IRLFeed
import pdb.app.user.HomeUserProfileViewModel.UState
import unnamed.LoadState
import unnamed.withValue

class ApplyStoryStateUpdate(
    private val model: HomeUserProfileViewModel,
    private val storyFeed: IRLFeed,
    private val irlSetting: IRLSettings?
) : (UState) -> UState {

    override fun invoke(uState: UState): UState {
        val stories = model.buildStoryItemsFor(storyFeed = storyFeed, fullScreen = false)
        return uState.copy(
            stories = uState.stories.withValue(stories),
            irlState = uState.irlState.withValue(if (irlSetting?.enable == true) LoadState.SUCCESS else LoadState.EMPTY)
        )
    }

}
