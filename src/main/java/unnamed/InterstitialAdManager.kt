/*
 * Wraps one AppLovin MAX interstitial tied to an activity, registering itself as the ad's listener
 * and revenue logger and tearing the ad down when the lifecycle is destroyed. requestAd passes the
 * shared display limiter, then defers showing or loading to the target lifecycle. onAdLoaded shows
 * the ad only when the attached AdListener asks for it. The display callbacks toggle the limiter's
 * showing flag. After destroyAd every call becomes a no-op, because the ad reference is null.
 */
package unnamed

import android.os.SystemClock
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import pdb.app.wording.R

class InterstitialAdManager(
    private val activity: ComponentActivity,
    unitID: AdUnit = AdUnit.MAX_INTER,
    private val lifecycle: Lifecycle = activity.lifecycle
) : MaxAdListener {

    /**
     * Nullable so destroyAd can release it; every later safe call then does nothing.
     */
    private var interstitialAd: MaxInterstitialAd? =
        MaxInterstitialAd(unitID.id, activity)

    init {
        interstitialAd?.setListener(this)
        interstitialAd?.setRevenueListener {
            logRevenue(it)
        }

        lifecycle.doOnDestroy {
            destroyAd()
        }
    }

    private fun logRevenue(ad: MaxAd) {
        Logger.i("PDBAD", "InterstitialAd Revenue $ad")
    }



    private val state = StateFlows.create(LoadState.NONE)
    /**
     * Listeners are cleared before destroy so no further callbacks reach this object, and the
     * attached AdListener is dropped too.
     */
    fun destroyAd() {
        interstitialAd?.setRevenueListener(null)
        interstitialAd?.setListener(null)
        interstitialAd?.destroy()
        listener = null
        interstitialAd = null
    }


    fun requestAd(target: Lifecycle) {
        AppLogger.d("PDBAD") { "INTER requestAD ${interstitialAd?.isReady}" }
        // If tryShow returns false, nothing is loaded or scheduled.
        if (AdManager.displayLimiter.tryShow()) {
            if (interstitialAd?.isReady == true) {
                target.doOnResume(isOnce = true) {
                    showIfReady()
                }
            } else {
                target.doOnResume(isOnce = true) {
                    interstitialAd?.loadAd()
                    AppLogger.d("PDBAD") { "INTER requestAD" }
                }
            }
        }
    }


    private var listener: AdListener? = null
    fun attachListener(newListener: AdListener?) {
        listener = newListener
        if (newListener == null) return
        // Clears the field only if it still holds a listener with the same lifecycle, so a newer
        // listener attached later survives the old one's destruction.
        newListener.lifecycle().doOnDestroy {
            if (listener?.lifecycle() == newListener.lifecycle()) {
                listener = null
            }
        }
    }

    fun showIfReady() {
        AppLogger.d("PDBAD") { "INTER showIfReady ${interstitialAd?.isReady}" }
        // A second limiter check at show time, separate from the tryShow check in requestAd.
        if (interstitialAd?.isReady == true && AdManager.displayLimiter.canShow(true)) {
            interstitialAd?.showAd()
            // runCatching keeps a failing toast from affecting the ad. The context falls back to
            // appContext when there is no current activity.
            runCatching { Toast.makeText(currentActivity() ?: appContext(), R.string.ad_ready_show_full_screen_ad, Toast.LENGTH_SHORT).show() }
            AppLogger.d("PDBAD") { "INTER showIfReady showAd" }
        }
    }

    /**
     * Starts at 0, so the first failure retries only if uptime exceeds one hour: at 30 minutes,
     * 1,800,000 is not greater than 3,600,000, so no reload.
     */
    private var lastLoadTime = 0L
    override fun onAdLoaded(ad: MaxAd) {
        AppLogger.i("PDBAD") { "INTER onAdLoaded $ad" }
        val l = listener
        // With no listener, or with showWhenLoaded returning false, the ad stays loaded until a
        // later showIfReady.
        if (l?.showWhenLoaded()?.invoke() == true) {
            showIfReady()
        }
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        // Retry loading at most once per hour
        if (SystemClock.uptimeMillis() - lastLoadTime > 1000 * 60 * 60) {
            interstitialAd?.loadAd()
            lastLoadTime = SystemClock.uptimeMillis()
        }
        AppLogger.d("PDBAD") { "INTER onAdLoadFailed $adUnitId  $error" }
    }

    override fun onAdDisplayed(ad: MaxAd) {
        AppLogger.i("PDBAD") { "INTER onAdDisplayed $ad" }
        AdManager.displayLimiter.showing = true
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        // Unlike load failures, a display failure reloads immediately with no time check.
        interstitialAd?.loadAd()
        AppLogger.d("PDBAD") { "INTER onAdDisplayFailed $ad  $error" }
    }

    override fun onAdHidden(ad: MaxAd) {
        AppLogger.d("PDBAD") { "INTER onAdHidden $ad" }
        AdManager.displayLimiter.showing = false
    }

    override fun onAdClicked(ad: MaxAd) {
        AppLogger.d("PDBAD") { "INTER onAdClicked $ad" }
    }


}
