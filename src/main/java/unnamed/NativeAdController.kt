/*
 * Keeps a per-ad-unit pool of AppLovin MAX native ads, each loaded into a view from the adView
 * factory. Each loadAd call raises requestCount and each load result lowers it, so the count
 * tracks loads in flight. A successful load goes either to the coroutine suspended in awaitAd,
 * through loadCallback, or to the loadedAds queue, which takeAd and awaitAd drain from the front.
 * Loads and revenue also update AdManager's shared counters and analytics events, and destroy
 * releases the loader.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.bumptech.glide.Glide
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import pdb.app.ads.R
import pdb.app.base.R as BaseR
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessMessage

/**
 * adView is called once per load; the view it returns is filled by that load and then kept in the
 * resulting NativeAdHolder.
 */
class NativeAdController(
    context: Context,
    private val unitId: String,
    private val adView: () -> MaxNativeAdView,
) {
    private val adLoader = MaxNativeAdLoader(unitId, context)
    /**
     * Loads started but not yet answered; takeAd starts a new load only while this is zero or
     * less.
     */
    private var requestCount = 0
    /**
     * Ready ads not yet handed out, oldest first.
     */
    private val loadedAds = arrayListOf<NativeAdHolder>()

    /**
     * Set only by awaitAd when the queue is empty, and cleared after each load result, so at most
     * one caller waits at a time.
     */
    private var loadCallback: ((NativeAdHolder?) -> Unit)? = null // value for waiting load ad
    /**
     * Also gets every successfully loaded ad in its own holder, whether that ad was queued or
     * handed to a waiter.
     */
    var readyCallback: ((NativeAdHolder) -> Unit)? = null // value for ready to take ad
        private set

    init {
        adLoader.setNativeAdListener(object : MaxNativeAdListener() {

            override fun onNativeAdExpired(ad: MaxAd) {
                super.onNativeAdExpired(ad)
            }


            override fun onNativeAdLoaded(
                nativeAdView: MaxNativeAdView?,
                ad: MaxAd
            ) {
                // A null view is neither queued nor delivered; the load is counted as finished
                // and a waiting caller gets null.
                if (nativeAdView == null) {
                    requestCount--
                    loadCallback?.invoke(null)
                    loadCallback = null
                    return
                }
                super.onNativeAdLoaded(nativeAdView, ad)
                AppLogger.debug("PDBAD") { "$unitId onAdLoaded reqCount = ${requestCount}  $ad" }
                // The icon falls back to the round placeholder when the ad has no icon or the icon
                // has neither a drawable nor a URI; a URI is loaded asynchronously with Glide.
                val icon = ad.nativeAd?.icon
                if (icon == null) {
                    nativeAdView.iconImageView?.setImageResource(BaseR.drawable.bg_placeholder_circle)
                } else if (icon.drawable != null) {
                    nativeAdView.iconImageView?.setImageDrawable(icon.drawable)
                } else if (icon.uri != null) {
                    nativeAdView.iconImageView?.let { Glide.with(context).load(icon.uri).into(it) }
                } else {
                    nativeAdView.iconImageView?.setImageResource(BaseR.drawable.bg_placeholder_circle)
                }
                val nativeAd = ad.nativeAd
                val mediaView = nativeAd?.mediaView
                if (nativeAd != null && mediaView != null) {
                    // Detached first because an Android View can have only one parent.
                    mediaView.removeFromParent()
                    val mediaContentViewGroup = nativeAdView.mediaContentViewGroup
                    // The id of the container's parent picks the layout: the two post ad layouts
                    // stretch the media and size the container by aspect ratio, any other layout
                    // wraps it.
                    val id = mediaContentViewGroup?.parent?.let { it as? View }?.id
                    if (mediaContentViewGroup != null) if (id == R.id.postFeedAD || id == R.id.postDetailAD) {
                        val mediaContentAspectRatio = nativeAd.mediaContentAspectRatio
                        mediaContentViewGroup.addView(
                            mediaView,
                            FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                            )
                        )
                        // Expects the container to sit in a ConstraintLayout in those two layouts;
                        // an aspect ratio of 1.5 becomes "1.5:1", making the container 1.5 times
                        // as wide as it is tall.
                        val layoutParams = mediaContentViewGroup.layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.dimensionRatio = "$mediaContentAspectRatio:1"
                        mediaContentViewGroup.layoutParams = layoutParams
                    } else {
                        mediaContentViewGroup.addView(
                            mediaView,
                            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                        )
                    }
                }
                // The load counts as finished before the ad is routed, so a takeAd call made from
                // a callback below may start the next load.
                requestCount--
                if (loadCallback == null) {
                    if (Build.BRAND.equals("Samsung", true)) runCatching {
                        loadedAds.add(NativeAdHolder(ad, nativeAdView))
                    } else {
                        loadedAds.add(NativeAdHolder(ad, nativeAdView))
                    }
                } else {
                    loadCallback?.invoke(NativeAdHolder(ad, nativeAdView))
                }
                readyCallback?.invoke(NativeAdHolder(ad, nativeAdView))
                // Clearing the slot lets the next awaitAd register a new waiter.
                loadCallback = null
                // loadCount is paired with revenueCount from onAdRevenue in the log, giving a
                // revenue-to-load tally shared by every controller.
                AdManager.loadCount += 1
                AppLogger.info("PDBAD") { "$unitId onAdLoaded  ${ad.nativeAd?.title} reqCount = $requestCount (${AdManager.revenueCount}/${AdManager.loadCount})" }
                if (AdManager.isDebug()) AppToast.showSuccessMessage("Ad loaded ${ad.nativeAd?.title} $unitId")
                AdManager.logEvent("NativeAdLoaded")
            }

            override fun onNativeAdLoadFailed(
                adUnitId: String,
                error: MaxError
            ) {
                super.onNativeAdLoadFailed(adUnitId, error)
                AppLogger.debug("PDBAD") { "onAdFailedToLoad  $adUnitId  $error" }
                // A failed load wakes any waiting awaitAd with null and frees the waiter slot.
                loadCallback?.invoke(null)
                loadCallback = null
                requestCount--
                if (AdManager.isDebug()) AppToast.showSuccessMessage("Ad failed to load $unitId")
            }

            override fun onNativeAdClicked(ad: MaxAd) {
                super.onNativeAdClicked(ad)
                AdManager.logEvent("NativeAdClicked")
            }
        })
        adLoader.setRevenueListener { ad ->
            onAdRevenue(ad)
        }
    }

    /**
     * Runs for each revenue event reported by the loader, and only updates the shared counter, the
     * analytics event, the log and a debug toast.
     */
    private fun onAdRevenue(ad: MaxAd) {
        AdManager.revenueCount += 1
        AdManager.logEvent("NativeAdRevenue")
        AppLogger.info("PDBAD") { "$unitId onAdRevenue reqCount = $requestCount  (${AdManager.revenueCount}/${AdManager.loadCount})" }
        if (AdManager.isDebug()) AppToast.showSuccessMessage("Ad Revenue $unitId")
    }

    /**
     * Returns the oldest queued ad at once; otherwise it starts one load and suspends until that
     * load gives a holder, or gives null on failure or a missing view.
     */
    suspend fun awaitAd(): NativeAdHolder? {
        return suspendCancellableCoroutine {
            val nativeAd = loadedAds.removeFirstOrNull()
            if (nativeAd != null) {
                it.resume(nativeAd)
            } else {
                // A second await while one is pending fails with RuntimeException and keeps the
                // pending callback.
                if (loadCallback != null) {
                    it.resumeWithException(RuntimeException("$unitId isLoading AD"))
                } else {
                    // The continuation is resumed later from the loader listener, which calls and
                    // then clears this callback.
                    loadCallback = { holder -> it.resume(holder) }
                    requestCount++
                    adLoader.loadAd(adView())
                }
            }
        }
    }

    /**
     * Does not wait. With an empty queue and no load in flight it returns null and starts a load.
     * A second call before that load ends also returns null without loading again. Once the ad is
     * queued, the next call returns it and starts the next prefetch.
     */
    fun takeAd(): NativeAdHolder? {
        AppLogger.debug("PDBAD") { "$unitId requestAd reqCount = $requestCount" }
        return try {
            val nativeAd = loadedAds.removeFirstOrNull()
            if (requestCount <= 0) {
                requestCount++
                adLoader.loadAd(adView())
            }
            nativeAd
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Releases the loader for the whole controller; single ads handed out are released with
     * destroyAd.
     */
    fun destroy() {
        adLoader.destroy()
    }

    fun destroyAd(ad: NativeAdHolder) {
        // A holder without a MaxAd is ignored.
        adLoader.destroy(ad.maxAd ?: return)
    }
}
