/*
 * Holds Firebase Remote Config once a fetch has finished and reads typed values from it with
 * fallbacks. fetchConfig applies the fetch interval and starts fetchAndActivate. Its listener,
 * handleFetchResult, then publishes the config into remoteConfigState, copies the ad settings into
 * the Analytics2 store and sets the WrapperComposeView switch. getBoolean, getLong and getString
 * return their defaults until that publish, while the other getters read Firebase.remoteConfig
 * directly and do not wait for it.
 */
package unnamed

import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import pdb.app.compose.WrapperComposeView

object RemoteConfigManager {
    /**
     * Stays null until handleFetchResult sets it, so collectors of remoteConfigFlow see the config
     * arrive.
     */
    val remoteConfigState: MutableStateFlow<FirebaseRemoteConfig?> = StateFlows.create(null)
    val remoteConfigFlow: StateFlow<FirebaseRemoteConfig?> = remoteConfigState
    const val DEFAULT_COUNT = 8

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        val config = remoteConfigFlow.value
        return config?.getBoolean(key) ?: defaultValue
    }

    fun getLong(key: String, defaultValue: Long): Long {
        val config = remoteConfigFlow.value
        if (config != null) {
            val value = config.getLong(key)
            // A zero or negative value counts as unset: with a stored 0, getLong(key, 5) returns
            // 5.
            return if (value > 0L) value else defaultValue
        } else {
            return defaultValue
        }
    }

    fun getString(key: String, defaultValue: String = ""): String {
        val config = remoteConfigFlow.value
        // value is null before the first completed fetch.
        return config?.getString(key) ?: defaultValue
    }

    fun getHybridImeRatio(): Double {
        val it = Firebase.remoteConfig.getDouble("hybirdImeRatio")
        // A ratio of zero or below falls back to two thirds.
        return if (it > 0.0) it else 0.6666666666666666
    }

    fun isFeedsAdDisabled(): Boolean = Firebase.remoteConfig.getBoolean("disableFeedsAd")

    fun isHomeSaveStateEnabled(): Boolean = Firebase.remoteConfig.getBoolean("homeSaveStateEnable")

    fun getMaxRequestSentCount(): Long {
        val it = Firebase.remoteConfig.getLong("maxRequestSentMsgCount")
        // Negative counts clamp to 0, and 0 becomes 3; for example -2 gives 0, 0 gives 3 and 7
        // gives 7.
        return if (it < 0L) 0L else if (it == 0L) 3L else it
    }

    /**
     * The cost logged covers only applying settings and starting the fetch. The fetch and the
     * activation of its values finish later in handleFetchResult.
     */
    fun fetchConfig(isCanary: Boolean) {
        val startInit = System.currentTimeMillis()
        Firebase.remoteConfig.apply {
            // Canary builds may fetch again after 12 minutes, other builds after 2 hours.
            setConfigSettingsAsync(remoteConfigSettings { minimumFetchIntervalInSeconds = if (isCanary) 720L else 7200L })
            fetchAndActivate().addOnCompleteListener { task -> handleFetchResult(task) }
        }
        val cost = System.currentTimeMillis() - startInit
        Logger3.log { "init remote config cost = $cost" }
    }

    @JvmStatic
    fun handleFetchResult(task: Task<*>) {
        Logger3.i("", "Fetch RemoteConfig done ")
        Logger3.log { "XXXX  " + Firebase.remoteConfig.getValue("subscriptionOfferType").asString() }
        // A completed task may also have failed, so this block runs with whatever values are
        // already active, and the exception is logged below.
        if (task.isComplete) {
            remoteConfigState.value = Firebase.remoteConfig
            // Only positive values overwrite the stored ones, so a missing key keeps the last
            // stored count.
            Firebase.remoteConfig.getLong("AdIntervalDisplayCount").takeIf { it > 0L }?.let {
                Analytics2.shared.store().putInt("AdIntervalDisplayCount", it.toInt())
            }
            Firebase.remoteConfig.getLong("AdIntervalMin").takeIf { it > 0L }?.let {
                Analytics2.shared.store().putInt("AdIntervalMin", it.toInt())
            }
            Analytics2.shared.store().putBoolean("enableNativeAd", Firebase.remoteConfig.getBoolean("enableNativeAd"))
            // The compose setting stays enabled unless disableTestCompose is true.
            WrapperComposeView.settings.isEnabled = !Firebase.remoteConfig.getBoolean("disableTestCompose")
        }

        task.exception?.let { Logger3.logThrowable("", it) }
    }
}
