/*
 * Inflates the profile ad layout into this FrameLayout and exposes it as a NativeAdContainer.
 * Construction clips the call-to-action to 14dp rounded corners and autosizes its text from 8 to
 * 12 in steps of 1. destroy drops the held ad and tears down the inner ad view.
 */
package pdb.app.profilebase

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.core.widget.TextViewCompat

import pdb.app.profilebase.databinding.ItemProfileAdBinding

import unnamed.AdPlaceholder
import unnamed.NativeAdContainer
import unnamed.NativeAdHolder
import unnamed.clipToRoundedOutlineDp

class ProfileAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), NativeAdContainer {
    /**
     * The placeholder property does nothing: reads always return null and writes are discarded.
     */
    var adPlaceHolder: AdPlaceholder?
        get() = null
        set(value) {}
    var adHolder: NativeAdHolder? = null
    private val binding: ItemProfileAdBinding

    init {
        LayoutInflater.from(context).inflate(R.layout.item_profile_ad, this, true)
        binding = ItemProfileAdBinding.bind(this)
        binding.actionToCall.clipToRoundedOutlineDp(14)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(binding.actionToCall, 8, 12, 1, 2)
    }

    override fun destroy() {
        adHolder = null
        // runCatching swallows any failure from the inner ad view, so destroy does not throw.
        runCatching { binding.adView.destroy() }
    }
}
