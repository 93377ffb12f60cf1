/*
 * Lays out banner footers two per row in a vertical list and reuses the row views across binds.
 * bindBanners hides the list for null or empty input. Otherwise it pairs the banners, fills one
 * row per pair through obtainChild, drops rows left over from a longer earlier bind, and then sets
 * its own bottom padding from the last row's. Rows come from per-class pools registered in init.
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
import pdb.app.repo.typology.BannerFooter
import unnamed.dpToPx
import unnamed.getChildAtOrNull

class FootersView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : LinearLayout(context, attributeSet, style) {

    init {
        setPadding(paddingLeft, paddingTop, paddingRight, dpToPx(32))
        orientation = VERTICAL
    }

    /**
     * Pools are keyed by class name. Both lookups in obtainChild use !!, so every class it creates
     * or recycles needs an entry here.
     */
    private val pools = ArrayMap<String, SimplePool<View>>(1)

    init {
        pools[BannerImageColTwoView::class.java.name] =
            SimplePool(1)
    }

    fun bindBanners(banners: List<BannerFooter>?) {
        banners ?: run {
            isVisible = false
            return
        }
        if (banners.isEmpty()) {
            isVisible = false
            return
        }
        isVisible = true

        // Five banners give three chunks: (0,1), (2,3) and (4). Chunks are never empty, so first()
        // is safe, and the last row gets null for its second slot when the count is odd.
        val listColTwos = banners.chunked(2)
        listColTwos.forEachIndexed { index, twoItems ->
            val twoColView = obtainChild(index, BannerImageColTwoView::class.java) {
                BannerImageColTwoView(context)
            } as BannerImageColTwoView

            twoColView.setPadding(
                twoColView.paddingLeft, twoColView.paddingTop,
                twoColView.paddingRight, dpToPx(16)
            )
            twoColView.bind(twoItems.first(), twoItems.getOrNull(1))
        }
        // Rows left from an earlier, longer bind are removed.
        removeViews(listColTwos.size, childCount - listColTwos.size)
        // Bottom padding tops up the last child's own bottom padding
        val missBottom = dpToPx(56) - (getChildAtOrNull(childCount - 1)?.paddingBottom ?: 0)
        // After a non-empty bind, the last child is a row with 16dp bottom padding, so this leaves
        // 40dp, and the two add up to 56dp below the last banner.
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
