/*
 * A FrameLayout that shows a native ad in the post feed, with rounded call-to-action corners and a
 * round icon and close button. Its destroy, from NativeAdContainer, only drops the adHolder
 * reference and destroys the bound native layout.
 */
package pdb.app.profilebase.post

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import pdb.app.profilebase.R
import pdb.app.profilebase.databinding.ItemPostFeedAdBinding

import unnamed.AdPlaceholder
import unnamed.NativeAdContainer
import unnamed.NativeAdHolder
import unnamed.clipToCircle
import unnamed.clipToRoundedOutlineDp

class PostFeedAdView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = -1
) : FrameLayout(context, attributeSet, style), NativeAdContainer {
    val binding: ItemPostFeedAdBinding

    @JvmField
    var adHolder: NativeAdHolder? = null

    // This view has no placeholder: reads always give null and writes are ignored.
    var adPlaceHolder: AdPlaceholder?
        get() = null
        set(value) {}

    override fun destroy() {
        // Because this runs outside runCatching, the holder is released even if destroying the
        // layout throws.
        adHolder = null
        runCatching {
            binding.adNativeLayout.destroy()
        }
    }

    init {
        // Attaching to this as root lets bind(this) below resolve the inflated children.
        LayoutInflater.from(context).inflate(R.layout.item_post_feed_ad, this, true)
        binding = ItemPostFeedAdBinding.bind(this)
        binding.actionToCall.clipToRoundedOutlineDp(8)
        binding.ivIcon.clipToCircle()
        binding.ivClose.clipToCircle()
    }
}
