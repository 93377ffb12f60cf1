/*
 * Shows RelationWording entries as rows with an emoji and a text, each inside a rounded, outlined
 * drawable. The drawable is created once per holder in its init block. Every bind then recolours
 * the fill and the text from the adapter's selection state for that position. Item clicks are
 * wired through bindClick.
 */
package pdb.app.chat.bubble

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.ViewGroup
import com.google.android.material.shape.MaterialShapeDrawable
import pdb.app.base.R
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.chat.databinding.ItemFeelingStatusBinding
import pdb.app.network.RelationWording
import unnamed.DpConverter
import unnamed.getColorCompat

class FeelingStatusAdapter : BaseAdapter<RelationWording>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<RelationWording> {
        return ViewHolder(
            binding = ItemFeelingStatusBinding.inflate(requireLayoutInflater(), parent, false),
            adapter = this
        )
    }

    class ViewHolder(
        val binding: ItemFeelingStatusBinding,
        adapter: FeelingStatusAdapter
    ) : BaseViewHolder<RelationWording>(binding.root, adapter) {

        /**
         * Kept with its concrete type so that bindDataWithPayloads can call isSelected on this
         * adapter.
         */
        val feelingStatusAdapter: FeelingStatusAdapter = adapter

        init {
            // bindDataWithPayloads casts root.background back to MaterialShapeDrawable, so
            // replacing this background with any other drawable type would make that cast throw.
            binding.root.background = MaterialShapeDrawable().apply {
                setCornerSize(DpConverter.dpToPxFloat(12))
                setFillColor(ColorStateList.valueOf(Color.TRANSPARENT))
                setStroke(DpConverter.dpToPxFloat(1), getColorCompat(itemContext, R.color.bg_03))
            }
            bindClick(binding.root)
        }

        override fun bindDataWithPayloads(data: RelationWording, position: Int, payloads: List<Any>?) {
            super.bindDataWithPayloads(data, position, payloads)
            val background = binding.root.background as MaterialShapeDrawable
            // Colours are applied on every bind, including payload binds, so a selection change
            // can restyle a row without resetting its texts. A selected row uses the stroke colour
            // as its fill.
            if (feelingStatusAdapter.isSelected(position)) {
                binding.tvText.setTextColor(getColorCompat(itemContext, R.color.gray_02))
                background.setFillColor(ColorStateList.valueOf(getColorCompat(itemContext, R.color.bg_03)))
            } else {
                binding.tvText.setTextColor(getColorCompat(itemContext, R.color.gray_04))
                background.setFillColor(ColorStateList.valueOf(Color.TRANSPARENT))
            }

            // Texts are only rebound on a full bind, not on a partial payload update
            if (payloads.isNullOrEmpty()) {
                binding.tvEmoji.text = data.emoji
                binding.tvText.text = data.text
            }
        }
    }
}
