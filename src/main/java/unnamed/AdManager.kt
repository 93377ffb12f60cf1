package unnamed

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import android.os.Bundle
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The app's ads: whether this user sees ads at all (off for pro and ad-free users, see
 * UserContext), whether the ad SDK is ready, and the rewarded/interstitial managers of the
 * current home activity.
 */
object AdManager {

    private val adsEnabled = MutableStateFlow(true)
    private val sdkReady = MutableStateFlow(false)

    /** Set once the ad SDK finished initialising ([update]). */
    @JvmField
    val readyFlag = AtomicBoolean(false)

    /** Spaces out full-screen ads. */
    @JvmField
    val displayLimiter = AdDisplayLimiter()

    /** When a full-screen ad was last shown (uptime ms). */
    @JvmStatic
    @Volatile
    var lastAdTime = 0L

    @JvmStatic
    var loadCount = 0

    @JvmStatic
    var revenueCount = 0

    @JvmStatic
    var rewardedAdManager: RewardedAdManager? = null

    @JvmStatic
    var interstitialAdManager: InterstitialAdManager? = null

    /** The limiter that knows whether a full-screen ad is on screen. */
    @JvmStatic
    fun adDisplayState(): AdDisplayLimiter = displayLimiter

    @JvmStatic
    fun rewardedManager(): RewardedAdManager? = rewardedAdManager

    @JvmStatic
    fun rewardedAd(): RewardedAdManager? = rewardedAdManager

    @JvmStatic
    fun getRewardedAd(): RewardedAdManager? = rewardedAdManager

    /** Turns ads on or off for the signed-in user. */
    @JvmStatic
    fun setAdsEnabled(enabled: Boolean) {
        adsEnabled.value = enabled
        displayLimiter.enabled = enabled
    }

    @JvmStatic
    fun isAdEnabled(): Boolean = adsEnabled.value

    @JvmStatic
    fun isEnabled(): Boolean = adsEnabled.value

    /** Ads are on for this user and the SDK can serve them. */
    @JvmStatic
    fun isAdAvailable(): Boolean = adsEnabled.value && readyFlag.get()

    /** Called when the ad SDK finished initialising. */
    @JvmStatic
    fun update(context: Context) {
        readyFlag.set(true)
        sdkReady.value = true
    }

    @JvmStatic
    fun bannerEnabledFlow(): StateFlow<Boolean> = adsEnabled

    @JvmStatic
    fun bannerAllowedFlow(): StateFlow<Boolean> = sdkReady

    /**
     * Makes sure the rewarded-ad manager exists for the activity behind [context]; it is dropped
     * again when that activity is destroyed.
     */
    @JvmStatic
    fun initialize(context: Context) {
        if (rewardedAdManager != null) return
        val activity = context.findActivity() as? ComponentActivity ?: return
        val manager = RewardedAdManager(activity)
        rewardedAdManager = manager
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && rewardedAdManager === manager) {
                rewardedAdManager = null
            }
        })
    }

    @JvmStatic
    fun init(context: Context) = initialize(context)

    @JvmStatic
    fun prepareAd(context: Context) = initialize(context)

    /** On every resume: a loaded full-screen ad is shown when ads are on and the limiter allows one now. */
    @JvmStatic
    fun showOpenAdIfAvailable() {
        if (!isAdAvailable() || !displayLimiter.canShow(false)) return
        interstitialAdManager?.showIfReady()
    }

    /** Shows the loaded rewarded ad, if one is ready. */
    @JvmStatic
    fun showAd(activity: Activity): Boolean = rewardedAdManager?.showIfReady() ?: false

    /** The ad test mode of the debug settings: ads stay on even for pro users. */
    @JvmStatic
    fun isTestMode(): Boolean = AppPreferences.isDebugAd()

    @JvmStatic
    fun isDebug(): Boolean = isTestMode()

    @JvmStatic
    fun isDebugMode(): Boolean = isTestMode()

    @JvmStatic
    fun logEvent(name: String, params: Bundle? = null) = Analytics.logEvent(name, params)

    fun track(name: String, block: Bundle.() -> Any? = {}) = Analytics.track(name, block)
}
