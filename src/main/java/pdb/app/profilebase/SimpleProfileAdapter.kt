/*
 * Builds each profile cell in code rather than from a layout: an 88dp-wide vertical card with a
 * rounded cover image, then an MBTI line, then a one-line name. The adapter creates one
 * ProfileItemView per holder. The holder loads the cover through the adapter's placeholderRequest
 * and fills both texts. A click opens the profile of the item at the clicked position through
 * Router.
 */
package pdb.app.profilebase

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.PBDTextView
import pdb.app.repo.profile.ProfileItem
import unnamed.dpToPx
import unnamed.dpToPxFloat
import unnamed.getColorCompat

class SimpleProfileAdapter : BaseAdapter<ProfileItem>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<ProfileItem> {
        val view = ProfileItemView(getContext2())
        // Cell width is fixed at 88dp to match the cover and text children, and the 12dp end
        // margin spaces neighbouring cells.
        val params = RecyclerView.LayoutParams(88.dpToPx(), ViewGroup.LayoutParams.WRAP_CONTENT)
        params.marginEnd = 12.dpToPx()
        view.layoutParams = params
        return ViewHolder(view, this)
    }

    class ProfileItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : LinearLayout(context, attrs, defStyleAttr) {

        val ivCover: ShapeableImageView = ShapeableImageView(context)
        val tvName: PBDTextView = PBDTextView(context)
        val tvMBTI: PBDTextView = PBDTextView(context)

        init {
            orientation = VERTICAL
            ivCover.apply {
                // Only the corner size of the existing shape model changes, to 8dp; the stroke
                // width of 1 is in pixels and traces that rounded outline.
                shapeAppearanceModel =
                    shapeAppearanceModel.withCornerSize(8.dpToPxFloat())
                strokeWidth = 1f
                strokeColor = ColorStateList.valueOf(context.getColorCompat(R.color.solid_whitetrans_20))
            }
            // A square 88dp cover, added first so it sits at the top of the vertical column.
            addView(ivCover, LayoutParams(88.dpToPx(), 88.dpToPx()))

            tvName.apply {
                textSize = 14f
                maxLines = 1
                gravity = Gravity.CENTER
                ellipsize = TextUtils.TruncateAt.END
                setTextColor(context.getColorCompat(R.color.solid_white_100_a90))
            }
            tvMBTI.apply {
                setFontWeight(600)
                textSize = 14f
                setTextColor(context.getColorCompat(R.color.solid_yellow_01))
                gravity = Gravity.CENTER
            }

            // MBTI is added before the name, so it sits directly under the cover; both text views
            // get a 4dp gap above.
            addView(tvMBTI, LayoutParams(88.dpToPx(), ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = 4.dpToPx()
            })
            addView(tvName, LayoutParams(88.dpToPx(), ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = 4.dpToPx()
            })
        }
    }

    class ViewHolder(
        private val profileItemView: ProfileItemView,
        private val parentAdapter: SimpleProfileAdapter,
    ) : BaseViewHolder<ProfileItem>(profileItemView, parentAdapter) {
        override fun bindDataWithPayloads(data: ProfileItem, position: Int, payloads: List<Any>?) {
            // The same drawable serves as placeholder while loading and as fallback on error, so a
            // failing cover still shows the default image.
            parentAdapter.placeholderRequest
                .load(data.coverUrl())
                .placeholder(R.drawable.img_default_profile)
                .error(R.drawable.img_default_profile)
                .into(profileItemView.ivCover)

            profileItemView.tvName.text = data.title()
            profileItemView.tvMBTI.text = data.mbtiDisplay()
        }

        override fun onItemClick(view: View, position: Int) {
            // The item is fetched from the adapter by the clicked position, not from the last
            // bound data, and routing uses its id.
            Router.toProfile(parentAdapter.getItem(position).id())
        }

        init {
            // Clicks are bound on the whole card, so a tap anywhere on it reaches onItemClick.
            bindClick(profileItemView)
        }
    }
}
