/*
 * Inflates the default native ad layout into a frame and tears down its native ad view on destroy.
 * Its placeholder always reads as null, and any value set on it is dropped.
 */
package pdb.app.ads

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import pdb.app.ads.databinding.ItemDefaultAdViewBinding
import unnamed.AdPlaceholder
import unnamed.AdView
import unnamed.NativeAdHolder
import unnamed.clipToRoundedOutlineDp

class DefaultAdView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : FrameLayout(context, attributeSet, style), AdView {
    var adInfo: NativeAdHolder? = null
    private val binding: ItemDefaultAdViewBinding

    init {
        LayoutInflater.from(context).inflate(R.layout.item_default_ad_view, this, true)
        // The layout is inflated with attachToRoot set to true, so the binding is made from this
        // view itself.
        binding = ItemDefaultAdViewBinding.bind(this)
        binding.actionToCall.clipToRoundedOutlineDp(2)
    }

    override var adPlaceHolder: AdPlaceholder?
        get() = null
        set(value) {}

    override fun destroy() {
        adInfo = null
        // Any exception from removing or destroying the native ad view is swallowed, so destroy
        // does not fail part-way.
        runCatching {
            binding.nativeAdView.removeAllViews()
            binding.nativeAdView.destroy()
        }
    }
}
