/*
 * Suspend callback that starts location on the tracker for the home activity. The received
 * UserInfo only triggers it.
 */
package pdb.app

import pdb.app.repo.user.UserInfo
import unnamed.LocationTracker

class LocationUpdater(
    private val locationHelper: LocationTracker,
    private val activity: HomeActivity
) : suspend (UserInfo) -> Unit {
    override suspend fun invoke(it: UserInfo) {
        locationHelper.startLocation(activity)
    }
}
