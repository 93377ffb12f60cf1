/*
 * Prepares mobile ads during startup, unless AppEnv disables ads. In debug builds it first sets
 * the request configuration, then updates AdManager with the app context and logs the time taken.
 */
package pdb.app

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

import kotlinx.coroutines.CoroutineScope

import unnamed.AdManager
import unnamed.AppContext
import unnamed.AppEnv
import unnamed.AppLogger

class MobileAdsInitTask : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With ads disabled the task returns before timing, so no cost line is logged.
        if (AppEnv.isAdsDisabled()) return
        val startTime = System.currentTimeMillis()
        if (AppEnv.isDebug()) {
            val config = RequestConfiguration.Builder()
                .setTestDeviceIds(listOf("YOUR_TEST_DEVICE_ID"))
                .build()
            // Set before AdManager.update, so the configuration applies to the ad requests made
            // from then on.
            MobileAds.setRequestConfiguration(config)
        }
        AdManager.update(AppContext.appContext())
        val cost = System.currentTimeMillis() - startTime
        AppLogger.info(msg = "MobileAd init cost $cost")
    }

}
