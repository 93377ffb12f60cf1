// Stand-in for AppLovin MAX's banner, interstitial and rewarded ads (com.applovin:applovin-sdk
// cannot run here): each load reports "no fill" to the listener, so nothing is ever ready to show.
package com.applovin.mediation.ads

import android.content.Context
import android.widget.FrameLayout
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxRewardedAdListener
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

/** The shared behaviour of full-screen ads: never ready, every load ends in "no fill". */
abstract class MaxFullscreenAd internal constructor(val adUnitId: String) {
    protected var adListener: MaxAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null

    val isReady: Boolean
        get() = false

    fun setRevenueListener(listener: MaxAdRevenueListener?) {
        revenueListener = listener
    }

    fun loadAd() = reportNoFill(adUnitId) { adListener }

    fun showAd() {
        val l = adListener ?: return
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            l.onAdLoadFailed(adUnitId, MaxError(-24, "Attempting to show ad that is not ready"))
        }
    }

    open fun destroy() {
        adListener = null
        revenueListener = null
    }
}

class MaxInterstitialAd(adUnitId: String, val context: Context) : MaxFullscreenAd(adUnitId) {
    fun setListener(listener: MaxAdListener?) {
        this.adListener = listener
    }
}

class MaxRewardedAd private constructor(adUnitId: String) : MaxFullscreenAd(adUnitId) {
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
