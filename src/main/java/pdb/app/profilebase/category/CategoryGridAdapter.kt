/*
 * Shows a list of AdapterItem values in three kinds of row: section headers, category grid cells
 * and one "view all" tile. getItemViewType maps each item's class to a view-type constant, and
 * onCreateViewHolder turns that constant back into the matching holder. Each holder binds its row
 * from the item. Its clicks go to a Router call. The two Glide requests are held on the adapter
 * and shared by all grid cells.
 */
package pdb.app.profilebase.category

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.DiffUtil
import com.bumptech.glide.Glide
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAsyncAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.PBDTextView
import pdb.app.profilebase.databinding.ItemCategoryGridBinding
import pdb.app.profilebase.databinding.ItemCategoryViewAllBinding
import unnamed.CategoryHeader
import unnamed.AdapterItem
import unnamed.ViewAllCategory
import unnamed.clearCompoundDrawables
import unnamed.clipToRoundedOutlineDp
import unnamed.dp
import unnamed.getColorCompat
import unnamed.getTranslation
import unnamed.isLocalI18nEnabled
import unnamed.withWhiteOnTop

class CategoryGridAdapter :
    BaseAsyncAdapter<AdapterItem>(object : DiffUtil.ItemCallback<AdapterItem>() {
        /**
         * Rows are matched on id alone. Contents then count as unchanged unless name, imageURL or
         * catIconUrl differ, so changes to other fields such as i18n or topPadding alone do not
         * rebind a row.
         */
        override fun areItemsTheSame(oldItem: AdapterItem, newItem: AdapterItem): Boolean = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: AdapterItem, newItem: AdapterItem): Boolean =
            oldItem.name == newItem.name && oldItem.imageURL == newItem.imageURL && oldItem.catIconUrl == newItem.catIconUrl
    }) {
    companion object

    // Request used for loading category icons
    val glideRequestManager by lazy { Glide.with(getContext2()).asDrawable() }

    // The constants 0, Int.MAX_VALUE and 1 must match the branches of onCreateViewHolder. Any item
    // that is neither a header nor the view-all entry falls to 1 and becomes a grid cell.
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item) {
            is CategoryHeader -> 0
            is ViewAllCategory -> Int.MAX_VALUE
            else -> 1
        }
    }

    // Headers are built in code. The other types are inflated with attachToRoot false because
    // RecyclerView attaches item views itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<AdapterItem> {
        return when (viewType) {
            0 -> {
                Header(HeaderView(getContext2()), this)
            }
            Int.MAX_VALUE -> {
                ViewAllHolder(ItemCategoryViewAllBinding.inflate(requireLayoutInflater(), parent, false), this)
            }
            else -> {
                CategoryHolder(ItemCategoryGridBinding.inflate(requireLayoutInflater(), parent, false), this)
            }
        }
    }

    class Header(val headerView: HeaderView, val gridAdapter: CategoryGridAdapter) : BaseViewHolder<AdapterItem>(headerView, gridAdapter) {
        /**
         * Built once per holder on first use. mutate() gives this drawable its own state, so the
         * gray tint does not spread to other drawables loaded from the same resource.
         */
        private val arrowDrawable by lazy {
            ContextCompat.getDrawable(itemContext, R.drawable.ic_arrow_24)!!.mutate().apply {
                setTint(itemContext.getColorCompat(R.color.gray_04))
            }
        }

        init {
            bindClick(headerView)
        }

        /**
         * Only a header whose routerUrl is exactly this path navigates. A click on any other
         * header does nothing, even if it shows the arrow.
         */
        override fun onItemClick(view: View, position: Int) {
            if ((gridAdapter.getItem(position) as? CategoryHeader)?.routerUrl == "/typology/category/all") {
                Router.toAllCategory()
            }
        }

        override fun bindDataWithPayloads(data: AdapterItem, position: Int, payloads: List<Any>?) {
            headerView.title.text = data.name
            // The arrow is cleared in the else branch because a recycled header may still carry it
            // from an earlier item.
            if (data is CategoryHeader && !data.routerUrl.isNullOrEmpty()) {
                headerView.title.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null)
            } else {
                headerView.title.clearCompoundDrawables()
            }
            // topPadding is in dp. A value of 12 becomes 12.dp of top padding. Non-header data
            // gets 0, which resets padding left over on a recycled view.
            val paddingTop = (data as? CategoryHeader)?.topPadding ?: 0
            headerView.updatePadding(top = paddingTop.dp(itemContext))
        }
    }

    class CategoryHolder(val binding: ItemCategoryGridBinding, val gridAdapter: CategoryGridAdapter) : BaseViewHolder<AdapterItem>(binding.root, gridAdapter) {
        init {
            binding.ivCover.clipToRoundedOutlineDp(8)
            bindClick(binding.ivCover)
        }

        override fun onItemClick(view: View, position: Int) {
            Router.toCategory(gridAdapter.getItem(position).id)
        }

        override fun bindDataWithPayloads(data: AdapterItem, position: Int, payloads: List<Any>?) {
            // A translation is used only if i18n is non-null, getTranslation() returns non-null
            // and isLocalI18nEnabled() is true. In every other case the title falls back to name.
            binding.tvTitle.text = data.i18n?.let {
                it.getTranslation()?.run {
                    if (isLocalI18nEnabled()) this else null
                } ?: data.name
            } ?: data.name
            // The cover goes through placeholderRequest and the small icon through
            // glideRequestManager, so the two images load with separate request setups.
            gridAdapter.placeholderRequest.load(data.imageURL).into(binding.ivCover)
            gridAdapter.glideRequestManager.load(data.catIconUrl).into(binding.ivCatIcon)
        }
    }

    // The tile shows fixed content. Its look is set once in init, and bindDataWithPayloads stays
    // empty.
    class ViewAllHolder(val binding: ItemCategoryViewAllBinding, val gridAdapter: CategoryGridAdapter) : BaseViewHolder<AdapterItem>(binding.root, gridAdapter) {
        init {
            binding.bgView.clipToRoundedOutlineDp(8)
            binding.bgView.setBackgroundColor(itemContext.getColorCompat(R.color.bg_04).withWhiteOnTop(0.7f))
            bindClick(binding.bgView)
        }

        override fun onItemClick(view: View, position: Int) {
            Router.toAllCategory()
        }

        override fun bindDataWithPayloads(data: AdapterItem, position: Int, payloads: List<Any>?) {

        }
    }

    class HeaderView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = -1) : FrameLayout(context, attributeSet, style) {
        val title = PBDTextView(context)

        init {
            title.apply {
                textSize = 20f
                gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
                setFontWeight(600)
                setTextColor(context.getColorCompat(R.color.gray_01))
                // Top padding is left to Header's bind step, which sets it on the whole HeaderView
                // for each item.
                updatePadding(left = 7.dp(context), bottom = 9.dp(context))
            }

            addView(title, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

    }
}
