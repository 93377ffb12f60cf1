/*
 * Renders a titled list of quiz sections: a fixed header text view at child 0, then for each
 * result card a ContentTitleView followed by one banner per row, which is a BannerLandingView for
 * "discovery" cards and a BannerRowView otherwise. setData walks the cards with a running child
 * index and asks obtainChildView for a view of the needed type at each slot, so views are reused
 * across calls through per-class pools rather than rebuilt. After the walk, surplus trailing
 * children are dropped and the bottom padding is set against the last child's own padding.
 */
package pdb.app.personality.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.collection.ArrayMap
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.util.Pools
import androidx.core.view.isVisible
import pdb.app.base.R
import pdb.app.base.wigets.PBDTextView
import pdb.app.repo.typology.QuizzeResult
import pdb.app.repo.typology.QuizzesData
import unnamed.Analytics2
import unnamed.GlideHolder
import unnamed.dp
import unnamed.getChildAtOrNull
import unnamed.getColorCompat
import unnamed.setTextAndVisibility

@StabilityInferred(parameters = 0)
class QuizzessView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : LinearLayout(context, attributeSet, style) {
    /**
     * Section heading; its 16dp bottom padding also feeds the bottom-padding calculation in
     * setData when there are no cards.
     */
    private val titleView = PBDTextView(context).apply {
        textSize = 32f
        setFontWeight(700)
        setTextColor(context.getColorCompat(R.color.gray_01))
        val x = 4.dp
        val y = 16.dp
        setPadding(x, paddingTop, x, y)
    }
    /**
     * Spare children keyed by Java class name; each of the three child types gets a pool holding
     * up to two views, and obtainChildView looks pools up with !!, so only those three types may
     * sit after child 0.
     */
    private val pools = ArrayMap<String, Pools.SimplePool<View>>(3)

    init {
        orientation = VERTICAL
        addView(titleView)
        pools[ContentTitleView::class.java.name] = Pools.SimplePool(2)
        pools[BannerLandingView::class.java.name] = Pools.SimplePool(2)
        pools[BannerRowView::class.java.name] = Pools.SimplePool(2)
    }

    /**
     * A null argument hides the whole view and leaves the existing children in place.
     */
    fun setData(data: QuizzesData?) {
        if (data == null) {
            isVisible = false
            return
        }
        isVisible = true
        titleView.setTextAndVisibility(data.title)
        // Child 0 is the title view
        var containerIndex = 1
        data.results?.forEachIndexed<QuizzeResult> { index, card ->

            obtainChildView(
                containerIndex++,
                ContentTitleView::class.java
            ) { ContentTitleView(context) }
                .apply {
                    tvTitle.text = card.subTitle
                    tvAction.isVisible = !card.targetLink.isNullOrEmpty()
                    setupViewAll(card.targetLink)
                    // Gap between sections: the child at containerIndex - 2 is the last view of
                    // the previous card, so its bottom padding is subtracted to keep the visible
                    // gap at 40dp; after a banner with 16dp padding the margin becomes 24dp. The
                    // first header gets no margin, and since obtainChildView installs fresh layout
                    // params, a margin from an earlier bind does not carry over.
                    if (index > 0) {
                        layoutParams = (layoutParams as MarginLayoutParams).apply {
                            topMargin = 40.dp - (getChildAtOrNull(
                                containerIndex - 2
                            )?.paddingBottom ?: 0)
                        }
                    }
                }
            card.results.forEach { row ->
                if (card.type == "discovery") {
                    obtainChildView(
                        containerIndex++,
                        BannerLandingView::class.java
                    ) { BannerLandingView(context) }
                        .apply {
                            // The lambda reads dataId and row only when tapped, so assigning it
                            // before dataId is set below works; a link containing both words
                            // counts only as a chemistry click.
                            onClick = {
                                Analytics2.track("discoveryClick") {
                                    putString("id", dataId)
                                }
                                val _targetLink = row.targetLink
                                when {
                                    _targetLink.contains("chemistry") -> {
                                        Analytics2.trackEvent("chemistryClick")
                                    }

                                    _targetLink.contains("similar") -> {
                                        Analytics2.trackEvent("similarClick")
                                    }
                                }
                            }
                            // Each banner ends with 16dp bottom padding, which the next header's
                            // margin and the final padding calculation then subtract.
                            setPadding(
                                paddingLeft,
                                paddingTop,
                                paddingRight,
                                16.dp
                            )
                            dataId = row.id
                            targetUrl = row.targetLink
                            GlideHolder.with(this).load(row.image?.picURL)
                                .into(ivCover)
                            tvTitle.text = row.title
                        }
                } else {
                    obtainChildView(
                        containerIndex++,
                        BannerRowView::class.java
                    ) { BannerRowView(context) }
                        .apply {
                            onClick = {
                                Analytics2.trackEvent("quizClick")
                            }
                            setPadding(
                                paddingLeft,
                                paddingTop,
                                paddingRight,
                                16.dp
                            )
                            targetUrl = row.targetLink
                            GlideHolder.with(this).load(row.image?.picURL)
                                .into(ivCover)
                            tvTitle.text = row.title
                            tvExtra.text = row.description
                        }
                }
            }
        }
        // Headers and rows left from an earlier, longer call are removed.
        removeViews(containerIndex, childCount - containerIndex)
        // Tops the last child's own bottom padding up to 40dp, e.g. 40 - 16 = 24dp after a banner,
        // or after the title alone when there are no cards.
        val y = 40.dp - (getChildAtOrNull(childCount - 1)?.paddingBottom ?: 0)
        setPadding(paddingLeft, paddingTop, paddingRight, y)
    }

    /**
     * Places a view of targetClass at index and returns it. The old child is released to its class
     * pool first; since SimplePool hands back the most recently released instance, a child of the
     * same class is normally reinserted at the same slot, while another class comes from its own
     * pool or from creator. A view released into a full pool is discarded. index must not exceed
     * childCount, which the contiguous counter in setData keeps.
     */
    fun <T : View> obtainChildView(index: Int, targetClass: Class<T>, creator: () -> T): T {
        val child = getChildAtOrNull(index)
        // A KClass never equals a Class, so any child at this index is removed and pooled
        if (child != null && child::class != targetClass) {
            removeView(child)
            pools[child.javaClass.name]!!.release(child)
        }
        @Suppress("UNCHECKED_CAST")
        val view = pools[targetClass.name]!!.acquire() as? T ?: creator()
        // New MATCH_PARENT by WRAP_CONTENT params on every call, which clears any margin set
        // during a previous bind.
        addView(view, index, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return view
    }
}
