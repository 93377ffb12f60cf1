/*
 * Enqueues the region-visibility update and discards any exception thrown while building or
 * enqueuing it.
 */
package pdb.app.user.appsetting

import pdb.app.common.UserViewModel
import unnamed.UpdateRegionShownRequest

class ManageCountryViewModel : UserViewModel() {

    fun updateShown(checked: Boolean) {
        runCatching {
            userContext.tracker.enqueue(UpdateRegionShownRequest(userContext.getUserId(), checked))
        }
    }
}
