/*
 * Unpacks a feed and its optional settings from the pair and hands the model a state update that
 * applies both.
 */
package pdb.app.user

import pdb.app.network.IRLSettings
import pdb.app.repo.irl.IRLFeed

class ApplyFeedSettingsCoroutine(private val model: HomeUserProfileViewModel) {

    suspend fun run(fc: Pair<IRLFeed, IRLSettings?>) {
        val (feed, settings) = fc
        model.updateState(ApplyStoryStateUpdate(model = model, storyFeed = feed, irlSetting = settings))
    }

}
