/*
 * Manages one AppLovin MAX banner view per instance. loadBanner creates the view lazily, attaches
 * it to a FrameLayout and starts a coroutine in the activity's lifecycleScope that watches two
 * AdManager flows. When banners are allowed and enabled, attachAndLoad adds the view, loads it
 * once and starts auto-refresh. When they are allowed but disabled, pauseAutoRefresh stops refresh
 * and detaches the view. The view stays hidden until onAdLoaded makes it visible, and the paused,
 * bannerAllowed and adLoaded flags are shared between these paths.
 */
package unnamed

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class BannerAdManager(
    private val adUnitId: String = "YOUR_DEFAULT_BANNER_AD_UNIT_ID",
    private val adEnabled: Boolean = false,
    private val topMarginDp: Int = 0,
) : MaxAdViewAdListener {

    companion object {
        /**
         * Lazy, so the remote config value is read on the first getInstance call rather than when
         * the class loads.
         */
        private val homeInstanceLazy = lazy { BannerAdManager(adUnitId = RemoteConfigManager.getString("homeBannerADId", "YOUR_HOME_BANNER_AD_UNIT_ID")) }
        private val defaultInstanceLazy = lazy { BannerAdManager() }

        /** Shared instance for the home banner, using the remotely configured ad unit. */
        fun getInstance(): BannerAdManager = homeInstanceLazy.value

        /** Shared instance using the default ad unit. */
        fun getDefaultInstance(): BannerAdManager = defaultInstanceLazy.value
    }

    /**
     * A single view, created once and then moved between parents and activities.
     */
    private var adView: MaxAdView? = null
    /**
     * Set when the first load is issued, so later attaches rely on auto-refresh instead of calling
     * loadAd again.
     */
    private var adLoaded = false
    private var refreshJob: Job? = null
    /**
     * Weak, so a shared instance does not keep a finished activity reachable.
     */
    private var activityRef: WeakReference<AppCompatActivity>? = null
    /**
     * True after pauseAutoRefresh has detached the view; attachAndLoad clears it.
     */
    private var paused = false
    /**
     * Holds the latest value from bannerAllowedFlow, written inside the combine block.
     */
    private var bannerAllowed = false

    fun loadBanner(activity: AppCompatActivity, parent: FrameLayout) {
        // The view is already in this parent, so no new collector is registered.
        if (adView?.parent == parent) return

        if (activityRef?.get() != activity) {
            activityRef = WeakReference(activity)
            // Registered only when the activity changes. The identity check skips cleanup if a
            // newer activity has taken over, for example when activity A is destroyed after B has
            // already called loadBanner.
            activity.lifecycle.doOnDestroy {
                if (activity == activityRef?.get()) {
                    adView?.stopAutoRefresh()
                    adView?.removeFromParent()
                }
            }
        }

        if (adView == null) {
            adView = MaxAdView(adUnitId, AppContextProvider.appContext()).apply {
                setListener(this@BannerAdManager)
                // The height comes from ContextHolder2's current activity and throws if there is
                // none, while the view itself is built with the application context.
                val heightDp = MaxAdFormat.BANNER.getAdaptiveSize(ContextHolder2.currentActivity()!!).height
                val heightPx = AppLovinSdkUtils.dpToPx(AppContextProvider.appContext(), heightDp)
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx).apply {
                    topMargin = DensityUtils.dpToPixels(topMarginDp)
                    gravity = Gravity.CENTER_HORIZONTAL
                }
                setExtraParameter("adaptive_banner", "true")
                val deviceWidth = 400
                setLocalExtraParameter("adaptive_banner_width", deviceWidth) // 设置内容允许的最大宽度
                // 手动计算自适应高度
                val heightPx2 = adFormat.getAdaptiveSize(deviceWidth, context).height
                // Hidden until onAdLoaded, so an empty banner takes no space.
                visibility = View.GONE
            }
        }

        // Re-attach now unless paused while banners are disallowed. If paused, attachAndLoad
        // restarts refresh at once instead of waiting for the flow.
        if (adView!!.parent != parent && (!paused || bannerAllowed)) {
            adView?.removeFromParent()
            parent.addView(adView!!)
            if (paused) attachAndLoad(parent)
        }

        // Cancels the previous collector so only one coroutine drives the view.
        refreshJob?.cancel()
        refreshJob = activity.lifecycleScope.launch {
            // Only react while banners are allowed; show or pause depending on the enabled state.
            combine(AdManager.bannerEnabledFlow(), AdManager.bannerAllowedFlow()) { enabled, allowed ->
                bannerAllowed = allowed
                // The filter drops disallowed emissions, so a disallow neither shows nor pauses
                // the banner; the view keeps its last state.
                enabled to allowed
            }
                .filter { (_, allowed) -> allowed }
                .map { (enabled, _) -> enabled }
                .collectLatest { enabled ->
                    Logger3.log("PDBAD") { "isAdEnable $enabled" }
                    // collectLatest cancels a running handler when a new value arrives.
                    if (enabled) attachAndLoad(parent) else pauseAutoRefresh()
                }
        }
    }

    private fun attachAndLoad(parent: ViewGroup) {
        // Adds the view only when it is not already here; the other paths detach it first with
        // removeFromParent.
        if (adView?.parent != parent) {
            adView?.let { parent.addView(it) }
        }
        if (!adLoaded) {
            adView?.loadAd()
            adLoaded = true
        }
        adView?.startAutoRefresh()
        paused = false
    }

    private fun pauseAutoRefresh() {
        // Refresh is stopped only while attached, with the extra parameter set before
        // stopAutoRefresh.
        if (adView?.parent != null) {
            adView?.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
            adView?.stopAutoRefresh()
        }
        adView?.removeFromParent()
        paused = true
    }

    /**
     * Clicks, displays and loads are tracked with this instance's adUnitId.
     */
    override fun onAdClicked(ad: MaxAd) {
        AdManager.track("banner_ad_clicked") {
            putString("unit_id", adUnitId)
        }
        Logger3.log("PDBAD") { "Banner onAdClicked ${ad.dspName}" }
    }

    override fun onAdCollapsed(ad: MaxAd) {
        Logger3.log("PDBAD") { "Banner onAdCollapsed ${ad.dspName}" }
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        Logger3.log("PDBAD") { "Banner onAdDisplayFailed ${ad.dspName}  $error" }
    }

    override fun onAdDisplayed(ad: MaxAd) {
        AdManager.track("banner_ad_displayed") {
            putString("unit_id", adUnitId)
        }
        Logger3.log("PDBAD") { "Banner onAdDisplayed ${ad.dspName}" }
    }

    override fun onAdExpanded(ad: MaxAd) {
        Logger3.log("PDBAD") { "Banner onAdExpanded ${ad.dspName}" }
    }

    override fun onAdHidden(ad: MaxAd) {
        Logger3.log("PDBAD") { "Banner onAdHidden ${ad.dspName}" }
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        Logger3.log("PDBAD") { "Banner onAdLoaded $adUnitId -> $error" }
    }

    override fun onAdLoaded(ad: MaxAd) {
        AdManager.track("banner_ad_loaded") {
            putString("unit_id", adUnitId)
        }
        // Reveals the view that was hidden when it was created.
        adView?.visibility = View.VISIBLE
        Logger3.log("PDBAD") { "Banner onAdLoaded ${ad.dspName}" }
    }
}
