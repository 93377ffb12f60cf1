/*
 * Binds billing premium items into rows that compare a free value with a premium value, each with
 * an icon and content text. onCreateViewHolder inflates the row binding and passes it, along with
 * the adapter, to ViewHolder. While binding, ViewHolder reads the adapter's tintColor and
 * placeholderRequest. Click handling is wired once per holder, when it is created, through
 * bindClick.
 */
package pdb.app.user.premium

import android.content.res.ColorStateList
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.user.R
import pdb.app.user.databinding.ItemPremiumListContentBinding
import pdb.app.billing.PremiumItem
import unnamed.clearCompoundDrawables
import unnamed.isFreeItem

@StabilityInferred(parameters = 1)
class PremiumListAdapter(
    val tintColor: Int? = null,
) : BaseAdapter<PremiumItem>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): BaseViewHolder<PremiumItem> {
        val binding = ItemPremiumListContentBinding.inflate(requireLayoutInflater(), parent, false)
        return ViewHolder(binding, this)
    }

    @StabilityInferred(parameters = 0)
    class ViewHolder(private val binding: ItemPremiumListContentBinding, private val premiumAdapter: PremiumListAdapter) : BaseViewHolder<PremiumItem>(binding.root, premiumAdapter) {
        init {
            bindClick(binding.root)
        }

        override fun bindDataWithPayloads(
            data: PremiumItem,
            position: Int,
            payloads: List<Any>?,
        ) {
            // Both branches set both texts and the trailing drawable, so a recycled row never
            // keeps state from the other case. Free items show the two counts with no icon; other
            // items show blank texts and the checked premium drawable.
            if (data.isFreeItem) {
                binding.tvFreeValue.text = data.freeCount.toString()
                binding.tvPremiumValue.text = data.premiumCount.toString()
                binding.tvPremiumValue.clearCompoundDrawables()
            } else {
                binding.tvFreeValue.text = ""
                binding.tvPremiumValue.text = ""
                binding.tvPremiumValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_premium_checked, 0)
            }

            // The adapter-wide tint takes precedence over the item's own tint.
            binding.ivIcon.imageTintList = (premiumAdapter.tintColor ?: data.tintColor)?.let { ColorStateList.valueOf(it) }
            binding.tvContent.text = data.content
            // A local drawable resource takes priority over loading data.icon through the
            // adapter's shared placeholderRequest.
            if (data.resIcon != null) {
                binding.ivIcon.setImageResource(data.resIcon!!)
            } else {
                premiumAdapter.placeholderRequest.load(data.icon).into(binding.ivIcon)
            }
        }
    }
}
