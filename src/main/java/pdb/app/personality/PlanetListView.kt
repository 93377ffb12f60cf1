/*
 * Shows planets as an endlessly looping horizontal pager with an optional title. setPlanets splits
 * the list into pages of four, hands them to PlanetsAdapter, and jumps to an index near the middle
 * of a count reported as Int.MAX_VALUE, which the adapter folds back with a modulo. Each page is a
 * PagerView with one PlanetView per planet, and all of them share one image request. A page
 * transformer slides the pages to the right of the current one leftwards.
 */
package pdb.app.personality

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.PBDTextView
import pdb.app.personality.api.Planet
import unnamed.GlideHolder
import unnamed.areListsEqualBy
import unnamed.bindItems
import unnamed.dpToPx
import unnamed.dpToPxFloat
import unnamed.getColorCompat
import unnamed.setTextAndVisibility

class PlanetListView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : FrameLayout(context, attributeSet, style) {
    private val pager: ViewPager2
    private val titleView: PBDTextView
    init {
        LayoutInflater.from(context).inflate(R.layout.view_planet_list, this, true)
        backgroundTintList = ColorStateList.valueOf(context.getColorCompat(pdb.app.base.R.color.gray_02))
        pager = findViewById(R.id.planetsPager)
        titleView = findViewById(R.id.tvTitle)
        pager.adapter = PlanetsAdapter()
        // Keeping one neighbor page laid out lets the shifted next page already show content.
        pager.offscreenPageLimit = 1
        // For example, at a width of 1080px and density 3, 84F + 41 gives a shift of 125px per
        // page position.
        val pageMarginPx = (28.dpToPxFloat(context) + (context.resources.displayMetrics.widthPixels * 0.192F * 0.2).toInt())
        val offsetPx = pageMarginPx
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {})
        pager.setPageTransformer { page, position ->
            val translationX = if (position > 0) -(offsetPx * position) else 0F
            page.translationX = translationX
        }
    }

    fun setPlanets(planets: List<Planet>, showEmoji: Boolean) {
        visibility = if (planets.isNotEmpty()) View.VISIBLE else View.GONE
        val pagePlanets =
            planets.asSequence().chunked(4).map { PlanetPager(it, showEmoji) }.toList()
        (pager.adapter as PlanetsAdapter).replaceAll(pagePlanets)
        // With no pages there is no start index to compute, and the modulo below would divide by
        // zero.
        if (pagePlanets.isEmpty()) return
        // Start near the middle of the looping range so the pager can be swiped both ways.
        val remainder = (Int.MAX_VALUE / 2) % pagePlanets.size
        // Subtracting the remainder lands on a multiple of the page count, so the first page shows
        // first. With 2 pages the start index is 1073741822.
        pager.setCurrentItem(Int.MAX_VALUE / 2 - remainder, false)
        // Reapplies the page transformer after the jump so the neighbor offsets match the new
        // position.
        pager.requestTransform()
    }

    fun setTitle(title: CharSequence?) {
        titleView.setTextAndVisibility(title)
    }

    class PlanetsAdapter : BaseAdapter<PlanetPager>() {
        // Reports a huge count so the pages loop endlessly.
        override fun getItemCount(): Int {
            // Returning 0 when empty means getItem's modulo never runs with a size of zero.
            if (snapshotItems().isEmpty()) return 0
            return Int.MAX_VALUE
        }

        override fun getItem(position: Int): PlanetPager {
            return super.getItem(position % snapshotItems().size)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BaseViewHolder<PlanetPager> {
            return ViewHolder(PagerView(parent.context), this)
        }

        class ViewHolder(
            private val planetView: PagerView,
            private val adapter: PlanetsAdapter,
        ) : BaseViewHolder<PlanetPager>(planetView, adapter) {
            init {
                // ViewPager2 requires each page to fill the pager, hence MATCH_PARENT in both
                // directions.
                planetView.layoutParams =
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
            }

            override fun bindDataWithPayloads(data: PlanetPager, position: Int, payloads: List<Any>?) {
                planetView.setPlanets(data.planets, data.showEmoji)
            }
        }
    }


    data class PlanetPager(
        val planets: List<Planet>, val showEmoji: Boolean
    ) {
        /**
         * Equal lists, equal elements one by one and the same showEmoji are all required. hashCode
         * stays the generated one over both properties, so it agrees with this.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as PlanetPager
            if (planets != other.planets) return false
            if (!planets.areListsEqualBy(other.planets) { from, to -> from == to }) return false
            return showEmoji == other.showEmoji
        }
    }

    class PagerView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        style: Int = -1
    ) : LinearLayout(context, attributeSet, style) {

        /**
         * One request builder is made per page view and passed to every PlanetView it binds.
         */
        private val drawable = GlideHolder.with(this).asDrawable()

        init {
            // Children may draw into the 20dp side padding instead of being clipped at it.
            clipToPadding = false
            val padding = 20.dpToPx(context)
            setPadding(padding, paddingTop, padding, paddingBottom)
        }

        fun setPlanets(planets: List<Planet>, showEmoji: Boolean) {
            // At most four planets are bound, which matches the chunk size used by setPlanets.
            // viewFactory adds each new PlanetView to this layout.
            bindItems(
                planets.take(4),
                viewFactory = { viewGroup ->
                    val view = PlanetView(context)
                    viewGroup.addView(view)
                    view
                },
                bind = { view, planet ->
                    (view as PlanetView).bind(
                        planet,
                        drawable,
                        showEmoji,
                    )
                })
        }
    }
}
