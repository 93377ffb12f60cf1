// Stand-in for AppLovin MAX's banner, interstitial and rewarded ads (com.applovin:applovin-sdk
// cannot run here): each load reports "no fill" to the listener, so nothing is ever ready to show,
// unless a test says the network has full-screen ads (MaxFullscreenAd.fills); each shown one is recorded.
package com.applovin.mediation.ads

import android.content.Context
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.mediation.reportNoFill

class MaxAdView @JvmOverloads constructor(
    val adUnitId: String,
    val adFormat: MaxAdFormat,
    context: Context
) : FrameLayout(context) {

    constructor(adUnitId: String, context: Context) : this(adUnitId, MaxAdFormat.BANNER, context)

    private var listener: MaxAdViewAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    private val extraParameters = HashMap<String, String?>()
    private val localExtraParameters = HashMap<String, Any?>()
    var isAutoRefreshing = false
        private set

    fun setListener(listener: MaxAdViewAdListener?) {
        this.listener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener?) {
        revenueListener = listener
    }

    fun setExtraParameter(key: String, value: String?) {
        extraParameters[key] = value
    }

    fun setLocalExtraParameter(key: String, value: Any?) {
        localExtraParameters[key] = value
    }

    fun loadAd() = reportNoFill(adUnitId) { listener }

    fun startAutoRefresh() {
        isAutoRefreshing = true
    }

    fun stopAutoRefresh() {
        isAutoRefreshing = false
    }

    fun destroy() {
        listener = null
        revenueListener = null
    }
}

/** The shared behaviour of full-screen ads: a load fills only while [fills] holds, a filled ad shows once and is recorded in [shown]. */
abstract class MaxFullscreenAd internal constructor(val adUnitId: String, private val format: MaxAdFormat) {
    protected var adListener: MaxAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    private var loaded: MaxAd? = null

    val isReady: Boolean
        get() = loaded != null

    fun setRevenueListener(listener: MaxAdRevenueListener?) {
        revenueListener = listener
    }

    fun loadAd() {
        if (!fills) return reportNoFill(adUnitId) { adListener }
        val ad = FilledAd(adUnitId, format)
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            loaded = ad
            adListener?.onAdLoaded(ad)
        }
    }

    fun showAd() {
        val l = adListener ?: return
        val ad = loaded
        loaded = null
        if (ad != null) shown += adUnitId
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            if (ad != null) l.onAdDisplayed(ad) else l.onAdLoadFailed(adUnitId, MaxError(-24, "Attempting to show ad that is not ready"))
        }
    }

    open fun destroy() {
        adListener = null
        revenueListener = null
    }

    private class FilledAd(override val adUnitId: String, override val format: MaxAdFormat) : MaxAd {
        override val networkName = "stand-in"
        override val dspName: String? = null
        override val revenue = 0.0
        override val nativeAd: MaxNativeAd? = null
    }

    companion object {
        /** Whether the network has a full-screen ad for each load; none unless a test says so. */
        @JvmStatic
        var fills = false

        /** The unit ids of the full-screen ads shown, in order. */
        @JvmField
        val shown = mutableListOf<String>()
    }
}

class MaxInterstitialAd(adUnitId: String, val context: Context) : MaxFullscreenAd(adUnitId, MaxAdFormat.INTERSTITIAL) {
    fun setListener(listener: MaxAdListener?) {
        this.adListener = listener
    }
}

class MaxRewardedAd private constructor(adUnitId: String) : MaxFullscreenAd(adUnitId, MaxAdFormat.REWARDED) {
    fun setListener(listener: MaxRewardedAdListener?) {
        this.adListener = listener
    }

    override fun destroy() {
        super.destroy()
        synchronized(instances) { instances.remove(adUnitId) }
    }

    companion object {
        private val instances = HashMap<String, MaxRewardedAd>()

        @JvmStatic
        fun getInstance(adUnitId: String, context: Context): MaxRewardedAd =
            synchronized(instances) { instances.getOrPut(adUnitId) { MaxRewardedAd(adUnitId) } }
    }
}
