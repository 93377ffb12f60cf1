/*
 * Recycler view holder that shows a native ad inside a fixed-height container. It collapses the
 * container to zero height when an item is not an ad or its ad is not bound now.
 * bindDataWithPayloads picks the path: either it binds the item's ad view directly, or it hides
 * the container and registers with an AdBinder, whose later ads are bound only if this position is
 * near the visible range. Bound items are added to the optional NativeAdRecycler, which is
 * released when the holder detaches.
 */
package pdb.app.ads

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessMessage
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import unnamed.AdBinder
import unnamed.AdDescType
import unnamed.AdManager
import unnamed.AdNativeCell
import unnamed.Logger3
import unnamed.NativeAdHolder
import unnamed.NativeAdRecycler
import unnamed.ResultItem
import unnamed.dp
import unnamed.removeFromParent

class NativeBannerADHolder(
    private val container: ViewGroup,
    private val adapter2: BaseAdapter<*>,
    private val height: Int = 120.dp,
    private val marginTop: Int = 0,
    private val marginBottom: Int = 0,
    private val marginStart: Int = 0,
    private val marginEnd: Int = 0,
    private val adDescType: AdDescType = AdDescType.MBTI,
    private val adDetachQueue: NativeAdRecycler? = null,
    private val adViewOnBind: ((adView: View) -> Unit)? = null,
) : BaseViewHolder<ResultItem>(
    container, adapter2
) {
    /**
     * Sixteen labels from which bindDescription picks one by the hash of the ad title.
     */
    private val mbtiTypes = listOf(
        "INFP",
        "INFJ",
        "INTP",
        "INTJ",
        "ISFP",
        "ISTP",
        "ENFJ",
        "ENFP",
        "ENTJ",
        "ENTP",
        "ESFJ",
        "ESFP",
        "ESTJ",
        "ESTP",
        "ISFJ",
        "ISTJ"
    )

    init {
        container.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT, height
        ).apply {
            topMargin = marginTop
            bottomMargin = marginBottom
            marginStart = this@NativeBannerADHolder.marginStart
            marginEnd = this@NativeBannerADHolder.marginEnd
        }
    }

    fun hideContainer() {
        // Zero height and zero margins keep the hidden slot from taking space in the list;
        // bindAdView restores them.
        container.isGone = true
        container.layoutParams = (container.layoutParams as RecyclerView.LayoutParams).apply {
            height = 0
            topMargin = 0
            bottomMargin = 0
        }
    }

    override fun onDetach() {
        super.onDetach()
        adDetachQueue?.release()
    }

    private var adBinder: AdBinder? = null

    fun bindAdView(adInfo: NativeAdHolder) {
        // Only a collapsed container is resized back to the constructor's height and margins.
        if (container.height == 0) {
            container.layoutParams = (container.layoutParams as RecyclerView.LayoutParams).apply {
                height = this@NativeBannerADHolder.height
                topMargin = marginTop
                bottomMargin = marginBottom
            }
        }
        container.isVisible = true
        // if this view has been attached to this recyclerview, does not add again.
        if (adInfo.maxAdView?.parent != container) {
            // The ad view is detached from any earlier parent and the container is emptied before
            // adding, because a view can have only one parent.
            adInfo.maxAdView?.let {
                it.removeFromParent()
                container.removeAllViews()
                container.addView(
                    it,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
            }
        }
    }

    fun bindDescription(adView: TextView, title: String?) {
        when (adDescType) {
            AdDescType.MBTI -> {
                // The remainder is taken before abs, which keeps the index in 0..15 even for
                // negative hashes; a hash of -37 gives -5, then 5, so the label is ISTP.
                adView.text =
                    mbtiTypes[abs((title ?: "").hashCode() % mbtiTypes.size)]
            }

            else -> {
                adView.text = "Active 5 minutes ago"
            }
        }

    }

    override fun bindDataWithPayloads(data: ResultItem, position: Int, payloads: List<Any>?) {
        super.bindDataWithPayloads(data, position, payloads)
        val start = System.currentTimeMillis()
        onResume()
        if (data !is AdNativeCell) {
            hideContainer()
        } else {
            // The binder is created once per holder and only when a recycler queue was given.
            // Without a queue, the observe call below does nothing.
            if (adBinder == null && adDetachQueue != null) {
                adBinder = AdBinder(data.placement())
            }
            // When isValid is false, the item's own ad is bound straight away, and the item is
            // marked bound and queued.
            if (!data.getNativeAd().isValid) {
                val adInfo = data.getNativeAd()
                data.markBound()

                bindAdView(adInfo)

                adInfo.maxAdView?.run {
                    findViewById<TextView>(R.id.tvDesc)?.let {
                        bindDescription(it, adInfo.title)
                    }
                    adViewOnBind?.invoke(this)
                }
                adDetachQueue?.add(data)
            } else {
                hideContainer()
                // The callback's boolean result reports whether this holder took the ad.
                adBinder?.observe(lifecycle) { adInfo ->
                    val range = adapter2.getVisibleRange().let { it.first - 2..it.last + 2 }
                    // The visible range is widened by two on each side, so with 5..9 visible,
                    // positions 3 to 11 rebind and position 12 does not.
                    val rebindAdView = position in range
                    if (rebindAdView) {
                        data.markBound()
                        data.setNativeAd(adInfo)
                        adDetachQueue?.add(data)
                        Logger3.i("PDBAD", "rebind ad by adPlaceHolder $position")
                        bindAdView(adInfo)

                        adInfo.maxAdView?.run {
                            findViewById<TextView>(R.id.tvDesc)?.let {
                                bindDescription(it, adInfo.title)
                            }
                            adViewOnBind?.invoke(this)
                        }
                    }
                    rebindAdView
                }
                // In debug mode a toast flags each bind that took this waiting path.
                if (AdManager.isDebugMode()) {
                    AppToast.showSuccessMessage("Ad is released")
                }
            }
        }
        // The measured time covers both paths, including registering the observer.
        val cost = System.currentTimeMillis() - start
        Logger3.debug("PDBAD") {
            "bind ad holder cost $cost"
        }
    }
}
