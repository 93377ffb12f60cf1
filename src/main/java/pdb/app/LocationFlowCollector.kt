/*
 * Starts location tracking for the user when conditions hold. User info from UserContext, with
 * nulls removed, goes through LocationRegionFlow, which needs a region that uses location and an
 * adult user. It then goes through LifecycleStartedFlow, which needs the app to be started. Next
 * come chunkedFlow with 1 and a UserInfo type filter, and the result reaches firstWithFlow with a
 * LocationUpdater. The filters check each emitted value in that order.
 */
package pdb.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import pdb.app.common.UserContext
import pdb.app.repo.user.UserInfo
import unnamed.LocationTracker
import unnamed.asColdFlow
import unnamed.chunkedFlow
import unnamed.firstWithFlow

class LocationFlowCollector(
    private val locationHelper: LocationTracker,
    private val activity: HomeActivity
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val configState = UserContext.instance().ensureUserInfoState()
        val configFlow = asColdFlow(configState.filterNotNull())

        val regionFlow = LocationRegionFlow(configFlow)
        val lifecycleFlow = chunkedFlow(LifecycleStartedFlow(regionFlow), 1)
        val locationUpdater = LocationUpdater(locationHelper, activity)
        // filterIsInstance narrows the Any? stream back to UserInfo for the typed updater.
        firstWithFlow(lifecycleFlow.filterIsInstance<UserInfo>(), locationUpdater)
    }
}
