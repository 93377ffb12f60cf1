/*
 * Shows each subcategory as a single rounded cover image built in code and loaded through the
 * adapter's placeholderRequest. A click routes to the subcategory whose id belongs to the clicked
 * position.
 */
package pdb.app.profilebase

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.ui.PDBImageView
import unnamed.SubcategoryItem
import unnamed.clipToRoundedOutlineDp
import unnamed.dpToPx

class SimpleSubcategoryAdapter : BaseAdapter<SubcategoryItem>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<SubcategoryItem> {
        val imageView = PDBImageView(getContext2())
        // Clips the view to an outline with 8dp rounded corners, so the cropped cover also shows
        // rounded corners.
        imageView.clipToRoundedOutlineDp(8)
        imageView.adjustViewBounds = true
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP

        // Fixed 88 by 132 dp cell with 12dp end spacing; CENTER_CROP fills it and crops whatever
        // overflows on the longer side.
        val params = RecyclerView.LayoutParams(88.dpToPx(), 132.dpToPx())
        params.marginEnd = 12.dpToPx()
        imageView.layoutParams = params
        return ViewHolder(imageView, this)
    }

    class ViewHolder(private val imageView: ImageView, private val parentAdapter: SimpleSubcategoryAdapter) :
        BaseViewHolder<SubcategoryItem>(imageView, parentAdapter) {
        init {
            bindClick(imageView)
        }

        override fun bindDataWithPayloads(data: SubcategoryItem, position: Int, payloads: List<Any>?) {
            parentAdapter.placeholderRequest
                .load(data.coverUrl())
                .into(imageView)
        }

        override fun onItemClick(view: View, position: Int) {
            Router.toSubcategory(parentAdapter.getItem(position).id())
        }
    }
}
