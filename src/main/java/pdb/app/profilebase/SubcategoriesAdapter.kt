/*
 * Lays out subcategory cards whose width comes from a fixed maxWidth and the adapter's current
 * item count. Each holder rounds its root by 6dp and sets its width and 8dp end margin on every
 * bind. It also loads the cover through the adapter's placeholderRequest and shows the name,
 * preferring a translation.
 */
package pdb.app.profilebase

import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.profilebase.databinding.ItemSubcategoryBinding
import pdb.app.repo.profile.Subcategory
import unnamed.clipToRoundedOutlineDp
import unnamed.dpToPxFor
import unnamed.getTranslationIfEnabled

class SubcategoriesAdapter(private val maxWidth: Int) : BaseAdapter<Subcategory>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<Subcategory> {
        val binding = ItemSubcategoryBinding.inflate(requireLayoutInflater(), parent, false)
        return ViewHolder(binding, this)
    }

    class ViewHolder(
        private val binding: ItemSubcategoryBinding,
        private val parentAdapter: SubcategoriesAdapter
    ) :
        BaseViewHolder<Subcategory>(binding.getRoot(), parentAdapter) {

        /**
         * 8dp converted to pixels for this holder's context; used both as the end margin and as
         * the gap subtracted from maxWidth.
         */
        private val margin = 8.dpToPxFor(itemContext)

        init {
            bindClick(binding.getRoot())
            binding.ivCover.clipToRoundedOutlineDp(-1)
            binding.root.clipToRoundedOutlineDp(6)
        }

        override fun bindData(data: Subcategory, position: Int) {
            // One item fills the width, two share it, more show partially
            val width = when (parentAdapter.itemCount) {
                1 -> parentAdapter.maxWidth
                2 -> (parentAdapter.maxWidth - margin) / 2
                else -> (parentAdapter.maxWidth - margin * 2) * 0.37606838f
            }.toInt()

            // Creates params when the root has none, otherwise updates width and margin in place;
            // the width depends on itemCount at bind time.
            if (binding.root.layoutParams == null) {
                val params = RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.marginEnd = margin
                binding.root.layoutParams = params
            } else {
                binding.root.updateLayoutParams<RecyclerView.LayoutParams> {
                    this.width = width
                    marginEnd = margin
                }
            }

            parentAdapter.placeholderRequest
                .load(data.image?.picURL)
                .into(binding.ivCover)

            // Uses the translation when getTranslationIfEnabled returns one, otherwise the raw
            // name, which is also used when i18n is null.
            binding.tvName.text = data.i18n?.getTranslationIfEnabled()
                ?: data.name
        }
    }
}
