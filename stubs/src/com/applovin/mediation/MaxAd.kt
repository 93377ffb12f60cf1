// Stand-in for AppLovin MAX's ad, error, reward, format and listener types
// (com.applovin:applovin-sdk cannot run here). Loads in this stand-in never fill.
package com.applovin.mediation

import android.content.Context
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.sdk.AppLovinSdkUtils

interface MaxAd {
    val adUnitId: String
    val format: MaxAdFormat
    val networkName: String
    val dspName: String?
    val revenue: Double
    val nativeAd: MaxNativeAd?
}

class MaxError(val code: Int, val message: String) {
    override fun toString(): String = "MaxError(code=$code, message=$message)"

    companion object {
        const val NO_FILL = 204

        @JvmStatic
        fun noFill(): MaxError = MaxError(NO_FILL, "No Fill")
    }
}

class MaxReward(val label: String, val amount: Int)

class AppLovinSdkSize(val width: Int, val height: Int)

class MaxAdFormat private constructor(val label: String, private val widthDp: Int, private val heightDp: Int) {
    /** The banner size for the activity's width (height in dp). */
    fun getAdaptiveSize(context: Context): AppLovinSdkSize {
        val dm = context.resources.displayMetrics
        return getAdaptiveSize((dm.widthPixels / dm.density).toInt(), context)
    }

    /** The banner size for a width in dp: height scales with width, within the format's bounds. */
    fun getAdaptiveSize(widthDp: Int, context: Context): AppLovinSdkSize {
        if (this.widthDp == 0) return AppLovinSdkSize(widthDp, heightDp)
        val h = (widthDp * heightDp / this.widthDp).coerceIn(heightDp, heightDp * 2)
        return AppLovinSdkSize(widthDp, h)
    }

    fun getSize(): AppLovinSdkSize = AppLovinSdkSize(widthDp, heightDp)

    override fun toString(): String = label

    companion object {
        @JvmField val BANNER = MaxAdFormat("BANNER", 320, 50)
        @JvmField val LEADER = MaxAdFormat("LEADER", 728, 90)
        @JvmField val MREC = MaxAdFormat("MREC", 300, 250)
        @JvmField val INTERSTITIAL = MaxAdFormat("INTER", 0, 0)
        @JvmField val REWARDED = MaxAdFormat("REWARDED", 0, 0)
        @JvmField val NATIVE = MaxAdFormat("NATIVE", 0, 0)
    }
}

fun interface MaxAdRevenueListener {
    fun onAdRevenuePaid(ad: MaxAd)
}

interface MaxAdListener {
    fun onAdLoaded(ad: MaxAd)
    fun onAdDisplayed(ad: MaxAd)
    fun onAdHidden(ad: MaxAd)
    fun onAdClicked(ad: MaxAd)
    fun onAdLoadFailed(adUnitId: String, error: MaxError)
    fun onAdDisplayFailed(ad: MaxAd, error: MaxError)
}

interface MaxAdViewAdListener : MaxAdListener {
    fun onAdExpanded(ad: MaxAd)
    fun onAdCollapsed(ad: MaxAd)
}

interface MaxRewardedAdListener : MaxAdListener {
    fun onUserRewarded(ad: MaxAd, reward: MaxReward)
    fun onRewardedVideoStarted(ad: MaxAd) {}
    fun onRewardedVideoCompleted(ad: MaxAd) {}
}

/** Posts the "no fill" answer that every load of the stand-in ends with. */
internal fun reportNoFill(adUnitId: String, listener: () -> MaxAdListener?) {
    android.os.Handler(android.os.Looper.getMainLooper()).post {
        listener()?.onAdLoadFailed(adUnitId, MaxError.noFill())
    }
}

internal fun dpToPx(context: Context, dp: Int) = AppLovinSdkUtils.dpToPx(context, dp)
