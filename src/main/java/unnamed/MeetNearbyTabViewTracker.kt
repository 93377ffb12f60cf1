/*
 * Suspend extension invoke that logs the tab-view analytics event on every call.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

object MeetNearbyTabViewTracker {
    suspend operator fun CoroutineScope.invoke() {
        Analytics.trackEvent("meetNearbyTabView")
    }
}
