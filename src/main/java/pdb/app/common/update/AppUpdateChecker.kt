package pdb.app.common.update

import android.app.Activity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import pdb.app.common.UserContext

/**
 * Offers an app update on [activity] once the user's configs carry an app-update entry. The canary
 * flag only changes how often remote config is fetched; the update entry is the same for both.
 */
class AppUpdateChecker(private val activity: Activity, private val isCanary: Boolean) {

    suspend fun check() {
        val config = UserContext.getOrRestoreContext().userConfigState.mapNotNull { it.appUpdateConfig }.first()
        UpdateConfigHolder.update(config)
        UpdateConfigHolder.checkAppUpdate(activity)
    }
}
