/*
 * Supplies the AppLovin MAX native ad view that the NativeAdLoader base fills in. It binds the
 * post-detail ad layout's body, title, call-to-action and media views to the MAX asset slots
 * through a view binder.
 */
package pdb.app.profilebase.post

import android.content.Context
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import pdb.app.ads.R
import unnamed.NativeAdLoader

internal class AdViewCreator(
    context: Context
) : NativeAdLoader<MaxNativeAdView>(context) {
    override fun createNativeAdView(
        context: Context
    ): MaxNativeAdView {
        val binder = MaxNativeAdViewBinder.Builder(R.layout.item_post_detail_max_ad).apply {
            this.setBodyTextViewId(R.id.tvBody)
            // The title id comes from the base module's R; the other ids come from the ads
            // module's R.
            this.setTitleTextViewId(pdb.app.base.R.id.tvTitle)
            this.setCallToActionButtonId(R.id.actionToCall)
            this.setMediaContentViewGroupId(R.id.media_view)
        }.build()
        return MaxNativeAdView(binder, context)
    }
}
