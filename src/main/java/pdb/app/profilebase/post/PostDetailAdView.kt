/*
 * A FrameLayout that shows a native ad for a post's detail screen by inflating its ad layout into
 * itself and rounding the call-to-action corners by 8 dp. Its destroy, from NativeAdContainer,
 * frees the ad held in adHolder and then takes apart the bound native layout.
 */
package pdb.app.profilebase.post

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import pdb.app.profilebase.R
import pdb.app.profilebase.databinding.ItemPostDetailAdBinding

import unnamed.AdPlaceholder
import unnamed.AppLogger
import unnamed.NativeAdContainer
import unnamed.NativeAdHolder
import unnamed.clipToRoundedOutlineDp

class PostDetailAdView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = -1
) : FrameLayout(context, attributeSet, style), NativeAdContainer {
    private val binding: ItemPostDetailAdBinding

    @JvmField
    var adHolder: NativeAdHolder? = null

    // This view has no placeholder: reads always give null and writes are ignored.
    var adPlaceHolder: AdPlaceholder?
        get() = null
        set(value) {}

    override fun destroy() {
        // runCatching swallows any exception from teardown, so a step that throws skips all later
        // steps instead of crashing the caller.
        runCatching {
            adHolder?.nativeAd?.destroy()
            adHolder = null
            binding.adNativeLayout.destroy()
            // Media content is cleared while mediaView is still referenced, then the reference
            // itself is dropped.
            binding.adNativeLayout.mediaView?.setMediaContent(null)
            binding.adNativeLayout.mediaView = null
            binding.adNativeLayout.removeAllViews()
            AppLogger.log { "PostDetailAdView destroy" }
        }
    }

    init {
        // Inflating with attach set to true makes this view the root, which is what lets
        // bind(this) on the next line find the child views.
        LayoutInflater.from(context).inflate(R.layout.item_post_detail_ad, this, true)
        binding = ItemPostDetailAdBinding.bind(this)
        binding.actionToCall.clipToRoundedOutlineDp(8)
    }
}
