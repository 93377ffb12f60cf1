/*
 * Pushes the rewarded ad's load states into the fragment's premium view, and returns early when
 * there is no rewarded ad or no state.
 */
package pdb.app.search.result

import unnamed.AdManager
import unnamed.firstWithFlow

internal class AdLoadStateObserver(private val fragment: SearchingResultFragment) {
    suspend fun observeAdState() {
        val adManager = AdManager.rewardedAd() ?: return
        val adState = adManager.getState() ?: return
        adState.firstWithFlow(AdLoadStateUpdater(fragment)::invoke)
    }
}
