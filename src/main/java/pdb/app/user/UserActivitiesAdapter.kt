package pdb.app.user

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import pdb.app.base.R
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.repo.user.PageItem
import pdb.app.user.databinding.ItemUserActivityPdbPageBinding
import pdb.app.user.databinding.ItemUserCreatePdbPageBinding
import pdb.app.user.databinding.ItemUserWeeklyInfoBinding
import unnamed.applyGlideBlur
import unnamed.clipToRoundedOutlineDp
import unnamed.DensityUtils
import unnamed.formatCount

internal class UserActivitiesAdapter(val contentWidth: Int) : BaseAdapter<PageItem>() {
    /**
     * Type strings map to view types: the create page is 2 and the pdb page is 1. Anything else
     * uses the weekly info layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position).type()) {
            "create_pdb_page" -> 2
            "pdbPage" -> 1
            else -> 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<PageItem> {
        return when (viewType) {
            1 -> PDBViewHolder(ItemUserActivityPdbPageBinding.b(requireLayoutInflater(), parent, false), this)
            2 -> CreatePDBViewHolder(ItemUserCreatePdbPageBinding.b(requireLayoutInflater(), parent, false), this)
            else -> ViewHolder(ItemUserWeeklyInfoBinding.b(requireLayoutInflater(), parent, false), this)
        }
    }

    /**
     * Width is the content width minus spacing, divided by three, and never below 100dp. With more
     * than three items the subtracted spacing is 36dp instead of 16dp. For example, a width of
     * 1080px at density 3 gives (1080-108)/3 = 324, or (1080-48)/3 = 344. The floor is 300px.
     */
    fun applyItemWidth(rootView: View) {
        (rootView.layoutParams as RecyclerView.LayoutParams).width = (
            if (itemCount > 3) {
                (contentWidth - DensityUtils.dpToPx(36, requireContext())) / 3
            } else {
                (contentWidth - dipToPx(16, requireContext())) / 3
            }
        ).coerceAtLeast(dipToPx(100, requireContext()))
        // Setting layoutParams again makes the view request a layout with the new width.
        rootView.layoutParams = rootView.layoutParams
    }

    class PDBViewHolder(
        val binding: ItemUserActivityPdbPageBinding,
        private val ownerAdapter: UserActivitiesAdapter,
    ) : BaseViewHolder<PageItem>(binding.root, ownerAdapter) {
        /**
         * Built once per holder and reused on every bind.
         */
        private val coverRequest by lazy {
            Glide.with(itemContext).k().Y0(Glide.with(itemContext).k().N0(R.color.pbdgreen_02)).d0(R.color.pbdgreen_02)
        }

        init {
            bindClick(binding.root)
            binding.root.clipToRoundedOutlineDp(8)
        }

        override fun bindData(data: PageItem, position: Int) {
            ownerAdapter.applyItemWidth(binding.root)
            // A missing cover list or first URL falls back to an empty string.
            coverRequest.O0(data.coverUrls()?.getOrNull(0) ?: "").applyGlideBlur(binding.c, 2).J0(binding.c)
        }
    }

    class CreatePDBViewHolder(
        val binding: ItemUserCreatePdbPageBinding,
        private val ownerAdapter: UserActivitiesAdapter,
    ) : BaseViewHolder<PageItem>(binding.root, ownerAdapter) {
        init {
            bindClick(binding.root)
            binding.root.clipToRoundedOutlineDp(8)
        }

        override fun bindData(data: PageItem, position: Int) {
            ownerAdapter.applyItemWidth(binding.root)
        }
    }

    class ViewHolder(
        val binding: ItemUserWeeklyInfoBinding,
        private val ownerAdapter: UserActivitiesAdapter,
    ) : BaseViewHolder<PageItem>(binding.root, ownerAdapter) {
        init {
            bindClick(binding.root)
            binding.b.clipToRoundedOutlineDp(3)
            binding.c.clipToRoundedOutlineDp(3)
            binding.d.clipToRoundedOutlineDp(3)
        }

        override fun bindData(data: PageItem, position: Int) {
            ownerAdapter.applyItemWidth(binding.root)
            binding.h.text = data.title(itemContext)
            binding.f.text = data.countInfo().formatCount()
            binding.g.text = data.countDesc()
            // Covers map in reverse order: the third URL goes to b and the first goes to d.
            // Missing entries pass null.
            ownerAdapter.placeholderRequest.O0(data.coverUrls()?.getOrNull(2)).J0(binding.b)
            ownerAdapter.placeholderRequest.O0(data.coverUrls()?.getOrNull(1)).J0(binding.c)
            ownerAdapter.placeholderRequest.O0(data.coverUrls()?.getOrNull(0)).J0(binding.d)
        }
    }
}
