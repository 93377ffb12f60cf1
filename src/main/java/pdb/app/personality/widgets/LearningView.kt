/*
 * Builds a learning section: a large title, then for each result group a header with an optional
 * view-all link and the group's items laid out two per row. bindData walks the groups with a
 * running child index and fills headers and rows in place through obtainChild. It then removes
 * surplus children and tops up its bottom padding. Headers and rows come from per-class pools, so
 * views are reused across binds.
 */
package pdb.app.personality.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import androidx.collection.ArrayMap
import androidx.core.util.Pools.SimplePool
import androidx.core.view.isVisible
import pdb.app.base.R
import pdb.app.base.wigets.PBDTextView
import pdb.app.repo.typology.LearningData
import unnamed.Analytics3
import unnamed.dpToPx
import unnamed.getChildAtOrNull
import unnamed.getColorCompat
import unnamed.setTextAndVisibility

class LearningView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : LinearLayout(context, attributeSet, style) {

    /**
     * The title stays at child 0 for the view's lifetime, and bindData never recycles it. Its 16dp
     * bottom padding counts when it is the last child.
     */
    private val titleView = PBDTextView(context).apply {
        textSize = 32f
        setFontWeight(700)
        setTextColor(context.getColorCompat(R.color.gray_01))
        setPadding(
            dpToPx(4),
            paddingTop,
            dpToPx(4),
            dpToPx(16)
        )
    }

    init {
        setPadding(paddingLeft, paddingTop, paddingRight, dpToPx(40))
        orientation = VERTICAL
        addView(titleView)
    }

    /**
     * Assigned in the second init block, after the title is added. Keys must cover every class
     * obtainChild is given or finds at a recycled index, because both lookups use !!.
     */
    private val pools: ArrayMap<String, SimplePool<View>>

    init {
        pools = ArrayMap<String, SimplePool<View>>(2).apply {
            this[ContentTitleView::class.java.name] = SimplePool(1)
            this[BannerColTwoView::class.java.name] = SimplePool(1)
        }
    }

    fun bindData(data: LearningData?) {
        data ?: run {
            isVisible = false
            return
        }
        isVisible = true
        titleView.setTextAndVisibility(data.title)

        // Child 0 is the title; each result adds a header followed by its two-column rows
        var start = 1
        // A null list leaves start at 1, so the removal below clears everything except the title.
        data.results?.forEach {
            val contentTitleView: ContentTitleView = obtainChild(
                start,
                ContentTitleView::class.java
            ) {
                ContentTitleView(context)
            } as ContentTitleView
            contentTitleView.tvTitle.text = it.subTitle
            contentTitleView.tvAction.isVisible = !it.targetLink.isNullOrEmpty()
            contentTitleView.setupViewAll(it.targetLink)

            val listColTwos = it.results.chunked(2)
            listColTwos.forEachIndexed { index, twoItems ->
                val twoColView = obtainChild(start + index + 1, BannerColTwoView::class.java) {
                    BannerColTwoView(context)
                } as BannerColTwoView

                // Each bind replaces the handler on the row, which may be pooled, and the handler
                // logs the click event.
                twoColView.onClick = {
                    Analytics3.logEvent("wikiClick")
                }
                twoColView.setPadding(
                    twoColView.paddingLeft, twoColView.paddingTop,
                    twoColView.paddingRight, dpToPx(16)
                )
                twoColView.bind(twoItems.first(), twoItems.getOrNull(1))
            }

            // With groups of 3 and 1 items, the first header goes to 1, its rows to 2 and 3, and
            // start becomes 4. The second header goes to 4 and its row to 5, leaving start at 6.
            start += listColTwos.size + 1
        }
        // Headers and rows left from an earlier, longer bind are removed.
        removeViews(start, childCount - start)

        // Bottom padding tops up the last child's own bottom padding
        val missBottom = dpToPx(40) - (getChildAtOrNull(childCount - 1)?.paddingBottom ?: 0)
        // The last child is the title, a header or a row, each with 16dp bottom padding, so this
        // leaves 24dp for a total of 40dp.
        setPadding(paddingLeft, paddingTop, paddingRight, missBottom)
    }

    // Recycles the child at the index into its pool and places a pooled or newly created view there
    private fun obtainChild(index: Int, clazz: Class<out View>, creator: () -> View): View {
        val child = getChildAtOrNull(index)
        if (child != null && child::class != clazz) {
            removeView(child)
            pools[child.javaClass.name]!!.release(child)
        }
        val view = pools[clazz.name]!!.acquire() ?: creator()
        addView(view, index, LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        return view
    }
}
