/*
 * Adapter for page items that maps each item's type string to one of three layouts: a
 * blurred-cover page card, a create-page card, or a default card with a title, a count and three
 * covers. Every holder sizes its root through applyItemWidth on each bind, so all cards share a
 * width derived from contentWidth and the current item count. Each root is made clickable through
 * bindClick.
 */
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
     * "create_pdb_page" matches CreatePdbActivityItem and "pdbPage" selects the cover card; any
     * other string falls back to view type 0.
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
            1 -> PDBViewHolder(ItemUserActivityPdbPageBinding.inflate(requireLayoutInflater(), parent, false), this)
            2 -> CreatePDBViewHolder(ItemUserCreatePdbPageBinding.inflate(requireLayoutInflater(), parent, false), this)
            else -> ViewHolder(ItemUserWeeklyInfoBinding.inflate(requireLayoutInflater(), parent, false), this)
        }
    }

    /**
     * Fits three cards into contentWidth, reserving 36dp when there are more than three items and
     * 16dp otherwise, with a floor of 100dp. At density 1 with contentWidth 360, four items give
     * (360-36)/3 = 108 and two items give 114. With contentWidth 300 and four items the result is
     * 88, which is raised to 100.
     */
    fun applyItemWidth(rootView: View) {
        (rootView.layoutParams as RecyclerView.LayoutParams).width = (
            if (itemCount > 3) {
                (contentWidth - DensityUtils.dpToPx(36, getContext2())) / 3
            } else {
                (contentWidth - DensityUtils.dpToPx(16, getContext2())) / 3
            }
        ).coerceAtLeast(DensityUtils.dpToPx(100, getContext2()))
        // Assigning the same params object again makes the view request a new layout, so the
        // changed width takes effect.
        rootView.layoutParams = rootView.layoutParams
    }

    class PDBViewHolder(
        val binding: ItemUserActivityPdbPageBinding,
        private val ownerAdapter: UserActivitiesAdapter,
    ) : BaseViewHolder<PageItem>(binding.root, ownerAdapter) {
        /**
         * Created on first use and kept for the holder's lifetime; it shows the pbdgreen_02 color
         * as thumbnail and placeholder while a cover loads.
         */
        private val coverRequest by lazy {
            Glide.with(itemContext).asDrawable().thumbnail(Glide.with(itemContext).asDrawable().load(R.color.pbdgreen_02)).placeholder(R.color.pbdgreen_02)
        }

        init {
            bindClick(binding.root)
            binding.root.clipToRoundedOutlineDp(8)
        }

        override fun bindData(data: PageItem, position: Int) {
            // The width is recomputed on every bind because it depends on itemCount, which can
            // change between binds.
            ownerAdapter.applyItemWidth(binding.root)
            // Only the first cover URL is used; a missing list or entry falls back to "" rather
            // than null, and the request goes through applyGlideBlur before loading into ivCover.
            coverRequest.load(data.coverUrls()?.getOrNull(0) ?: "").applyGlideBlur(binding.ivCover, 2).into(binding.ivCover)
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

        /**
         * The create card shows no item data, so binding only resizes it.
         */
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
            binding.ivCover1.clipToRoundedOutlineDp(3)
            binding.ivCover2.clipToRoundedOutlineDp(3)
            binding.ivCover3.clipToRoundedOutlineDp(3)
        }

        override fun bindData(data: PageItem, position: Int) {
            ownerAdapter.applyItemWidth(binding.root)
            binding.tvTitle.text = data.title(itemContext)
            binding.tvCount.text = data.countInfo().formatCount()
            binding.tvCountDes.text = data.countDesc()
            // Covers map in reverse order: the third URL goes to ivCover1 and the first to ivCover3.
            // Missing entries pass null.
            ownerAdapter.placeholderRequest.load(data.coverUrls()?.getOrNull(2)).into(binding.ivCover1)
            ownerAdapter.placeholderRequest.load(data.coverUrls()?.getOrNull(1)).into(binding.ivCover2)
            ownerAdapter.placeholderRequest.load(data.coverUrls()?.getOrNull(0)).into(binding.ivCover3)
        }
    }
}
