/*
 * Publishes the privacy screen's location state as LiveData, built from the region in the user
 * info that userContext holds. Flipping region visibility queues a request on userContext's
 * tracker and updates the stored user info and the screen at once, without waiting for a reply.
 * The nearby switch instead waits for the server and applies the region it returns. The
 * blocked-users entry opens a link taken from the user config.
 */
package pdb.app.user.appsetting

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import pdb.app.base.router.Router
import pdb.app.common.UserViewModel
import pdb.app.network.checkError
import pdb.app.repo.user.UserRegion
import unnamed.UpdateRegionShownRequest
import unnamed.UserRepository
import unnamed.reportError

/** Privacy settings: whether my region is shown, nearby (location) use, and the blocked-users page. */
class AppPrivacySettingViewModel : UserViewModel() {

    data class LocationState(
        val regionName: String?,
        val isRegionShown: Boolean,
        val showLocationSetting: Boolean,
        val locationBadge: String,
        val nearbyEnabled: Boolean,
        val locationDisplay: String,
    )

    private val repository = UserRepository()

    private val location = MutableLiveData<LocationState>()

    fun observeLocation(): LiveData<LocationState> {
        /**
         * The state is filled on first observation. If the user info or its region is not there
         * yet, the LiveData stays empty.
         */
        if (location.value == null) {
            userContext.ensureUserInfo().value?.region?.let { show(it) }
        }
        return location
    }

    private fun show(region: UserRegion) {
        // The name falls back from display to wording, and the short display falls back to display
        // or to an empty string. Nearby counts as on only when useLocation is exactly true.
        location.value = LocationState(
            regionName = region.display ?: region.wording,
            isRegionShown = region.shown,
            showLocationSetting = true,
            locationBadge = region.getEmoji(),
            nearbyEnabled = region.useLocation == true,
            locationDisplay = region.shortDisplay ?: region.display.orEmpty(),
        )
    }

    /** Flips whether my region is shown; the switch follows once the new state is published. */
    fun refreshLocation() {
        // Does nothing when there is no region.
        val region = userContext.ensureUserInfo().value?.region ?: return
        val next = region.copy(shown = !region.shown)
        userContext.tracker.enqueue(UpdateRegionShownRequest(userContext.userId, next.shown))
        userContext.updateUserInfo { it.copy(region = next) }
        show(next)
    }

    fun setNearbyEnabled(enabled: Boolean) {
        viewModelScope.launch {
            runCatching {
                val result = repository.updateLocation(enabled)
                result.error.checkError()
                // checkError runs before the region is read, so a failed result goes to onFailure
                // and the state stays unchanged.
                result.data.region
            }.onSuccess { region ->
                userContext.updateUserInfo { it.copy(region = region) }
                show(region)
            }.onFailure { it.reportError() }
        }
    }

    fun openBlockedUsers(context: Context) {
        // Without a configured link, nothing is opened.
        val link = userContext.userConfigState.value.urlConfig?.blockedUsersLink ?: return
        Router.tryRoute(link)
    }
}
