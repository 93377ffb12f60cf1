/*
 * Adapter behind the reaction picker: each ReactionOption becomes a 30dp square image view with
 * 3dp side margins, scaled to fit without cropping. Views register for clicks through bindClick,
 * and binding loads the option's image, or its default image when none is set, through the
 * adapter's placeholderRequest with a circular placeholder.
 */
package pdb.app.chat.widgets

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.R
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.ui.PDBImageView
import com.bumptech.glide.signature.ObjectKey
import unnamed.ReactionOption
import unnamed.dpToPx

class ReactionPickerAdapter : BaseAdapter<ReactionOption>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<ReactionOption> {
        val view = PDBImageView(parent.context).apply {
            val height = 30.dpToPx(context)
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            layoutParams = RecyclerView.LayoutParams(height, height).apply {
                leftMargin = 3.dpToPx(context)
                rightMargin = 3.dpToPx(context)
            }
        }
        return ReactionViewHolder(view, this)
    }

    class ReactionViewHolder(
        private val iconView: PDBImageView,
        private val adapter: ReactionPickerAdapter
    ) : BaseViewHolder<ReactionOption>(iconView, adapter) {

        init {
            bindClick(iconView)
        }

        /**
         * Every bind, with or without payloads, reloads the image; the ObjectKey signature adds
         * the option id to Glide's cache key, so options sharing one image model are cached
         * separately.
         */
        override fun bindDataWithPayloads(
            data: ReactionOption,
            position: Int,
            payloads: List<Any>?
        ) {
            (adapter.placeholderRequest.placeholder(R.drawable.bg_placeholder_circle)
                .signature(ObjectKey(data.id))).load(
                data.image ?: data.defaultImage
            ).into(iconView)
        }
    }
}
