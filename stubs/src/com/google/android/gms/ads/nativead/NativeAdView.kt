// Stand-in for the Google Mobile Ads native ad view and its media view (play-services-ads-api is
// not served; ads are not rebuilt). No ad ever fills them: the views only hold and drop what the
// app's ad views hand them.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.MediaContent

/** The frame a native ad is shown in; [mediaView] is its image or video slot. */
class NativeAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    var mediaView: MediaView? = null

    /** Drops the ad this view holds. */
    fun destroy() {
        mediaView?.setMediaContent(null)
    }
}

/** The slot a native ad's image or video is shown in. */
class MediaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    var mediaContent: MediaContent? = null
        private set

    fun setMediaContent(content: MediaContent?) {
        mediaContent = content
    }
}
