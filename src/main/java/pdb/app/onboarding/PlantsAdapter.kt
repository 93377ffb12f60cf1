/*
 * Renders a list of Planet items as PlanetView rows and highlights the rows that the adapter
 * reports as selected. onCreateViewHolder creates a new PlanetView for each holder and passes in
 * the adapter. The holder's init then makes the row full width, adds an 8dp bottom margin, centers
 * its content and sets 12dp vertical padding. Each bind passes the adapter's shared Glide request
 * to the view, then chooses the text color and background from the selection state.
 */
package pdb.app.onboarding

import android.content.res.ColorStateList
import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.shape.MaterialShapeDrawable
import pdb.app.base.R as BaseR
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.personality.PlanetView
import pdb.app.personality.api.Planet
import android.graphics.drawable.Drawable
import unnamed.GlideHolder
import com.bumptech.glide.RequestBuilder
import unnamed.dp
import unnamed.dpFloat
import unnamed.getColorCompat

class PlantsAdapter(
    var showEmoji: Boolean,
) : BaseAdapter<Planet>() {

    class ViewHolder(
        private val planetView: PlanetView,
        private val adapter: PlantsAdapter,
    ) : BaseViewHolder<Planet>(planetView, adapter) {

        /**
         * Built lazily, so each holder creates this drawable once, on the first selected bind, and
         * reuses it on later rebinds.
         */
        private val selectedBackground by lazy {
            MaterialShapeDrawable().apply {
                fillColor = ColorStateList.valueOf(itemView.context.getColorCompat(BaseR.color.bg_03))
                setCornerSize(8.dpFloat(itemView.context))
            }
        }

        init {
            // layout params
            val lp = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT,
            )
            lp.bottomMargin = 8.dp(itemView.context)
            planetView.layoutParams = lp
            planetView.gravity = Gravity.CENTER_HORIZONTAL

            // padding adjustment
            val verticalPaddingAdjustment = 12.dp(itemView.context)
            // Keeps the existing left and right padding and replaces only the top and bottom
            // values.
            planetView.setPadding(
                planetView.paddingLeft,
                verticalPaddingAdjustment,
                planetView.paddingRight,
                verticalPaddingAdjustment,
            )

            // Click binding happens once, when the holder is created, not on every rebind.
            bindClick(planetView)
        }

        override fun bindDataWithPayloads(data: Planet, position: Int, payloads: List<Any>?) {
            planetView.bind(data, adapter.glideRequest, false)
            // Both branches set the text color and the background, so a recycled view never keeps
            // the highlight from a previously selected position.
            if (adapter.isSelected(position)) {
                planetView.setTextColor(itemView.context.getColorCompat(BaseR.color.gray_02))
                planetView.background = selectedBackground
            } else {
                planetView.setTextColor(itemView.context.getColorCompat(BaseR.color.gray_04))
                planetView.background = null
            }
        }

    }

    /**
     * One lazily built request is shared by all holders, and getContext2 is first called on the
     * first bind that reads it. Glide shows the placeholder color while each image loads.
     */
    val glideRequest: RequestBuilder<Drawable> by lazy {
        GlideHolder.with(getContext2())
            .asDrawable()
            .placeholder(BaseR.color.common_placeholder_color)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): BaseViewHolder<Planet> {
        return ViewHolder(
            planetView = PlanetView(parent.context, null, 0, false, false),
            adapter = this,
        )
    }
}
