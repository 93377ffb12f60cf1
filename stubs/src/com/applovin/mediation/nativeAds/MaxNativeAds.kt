// Stand-in for AppLovin MAX's native ad loader, view and binder (com.applovin:applovin-sdk cannot
// run here). The view inflates the binder's layout and finds its parts by id; the loader reports
// "no fill" for every load.
package com.applovin.mediation.nativeAds

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError

class MaxNativeAd(
    val title: String?,
    val body: String?,
    val callToAction: String?,
    val icon: MaxNativeAdImage?,
    val mediaView: View?,
    val mediaContentAspectRatio: Float
) {
    class MaxNativeAdImage(val drawable: Drawable?, val uri: Uri?)
}

class MaxNativeAdViewBinder private constructor(
    val layoutResourceId: Int,
    val titleTextViewId: Int,
    val bodyTextViewId: Int,
    val callToActionButtonId: Int,
    val iconImageViewId: Int,
    val mediaContentViewGroupId: Int
) {
    class Builder(private val layoutResourceId: Int) {
        private var titleTextViewId = 0
        private var bodyTextViewId = 0
        private var callToActionButtonId = 0
        private var iconImageViewId = 0
        private var mediaContentViewGroupId = 0

        fun setTitleTextViewId(id: Int) = apply { titleTextViewId = id }
        fun setBodyTextViewId(id: Int) = apply { bodyTextViewId = id }
        fun setCallToActionButtonId(id: Int) = apply { callToActionButtonId = id }
        fun setIconImageViewId(id: Int) = apply { iconImageViewId = id }
        fun setMediaContentViewGroupId(id: Int) = apply { mediaContentViewGroupId = id }

        fun build() = MaxNativeAdViewBinder(
            layoutResourceId, titleTextViewId, bodyTextViewId, callToActionButtonId,
            iconImageViewId, mediaContentViewGroupId
        )
    }
}

class MaxNativeAdView(binder: MaxNativeAdViewBinder, context: Context) : FrameLayout(context) {
    val mainView: View = LayoutInflater.from(context).inflate(binder.layoutResourceId, this, false)
    val titleTextView: TextView? = find(binder.titleTextViewId)
    val bodyTextView: TextView? = find(binder.bodyTextViewId)
    val callToActionButton: Button? = find(binder.callToActionButtonId)
    val iconImageView: ImageView? = find(binder.iconImageViewId)
    val mediaContentViewGroup: ViewGroup? = find(binder.mediaContentViewGroupId)

    init {
        addView(mainView)
    }

    private fun <T : View> find(id: Int): T? =
        if (id == 0) null else mainView.findViewById<View>(id) as? T
}

abstract class MaxNativeAdListener {
    open fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {}
    open fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {}
    open fun onNativeAdClicked(ad: MaxAd) {}
    open fun onNativeAdExpired(ad: MaxAd) {}
}

open class MaxNativeAdLoader(val adUnitId: String, val context: Context) {
    private var listener: MaxNativeAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null

    fun setNativeAdListener(listener: MaxNativeAdListener?) {
        this.listener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener?) {
        // The revenue listener is stored but never called here, whereas the SDK reports each paid
        // impression to it.
        revenueListener = listener
    }

    fun loadAd() = loadAd(null)

    fun loadAd(adView: MaxNativeAdView?) {
        // Every load ends in onNativeAdLoadFailed with a no-fill error posted to the main thread,
        // and adView is ignored; the AppLovin SDK instead requests an ad and calls
        // onNativeAdLoaded when one fills.
        Handler(Looper.getMainLooper()).post { listener?.onNativeAdLoadFailed(adUnitId, MaxError.noFill()) }
    }

    /** Nothing was ever loaded, so there is nothing to release for [ad]. */
    fun destroy(ad: MaxAd) {}

    fun destroy() {
        listener = null
        revenueListener = null
    }
}
