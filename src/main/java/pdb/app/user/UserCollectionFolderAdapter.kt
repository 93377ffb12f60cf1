package pdb.app.user

import android.view.ViewGroup
import androidx.core.view.isVisible
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.repo.collections.Collection
import pdb.app.user.databinding.ItemUserCollectionFolderBinding
import pdb.app.user.databinding.ItemUserCollectionFolderWithAuthorBinding
import pdb.app.wording.R
import unnamed.clipToRoundedOutlineDp
import unnamed.formatCount

class UserCollectionFolderAdapter(val showAuthor: Boolean) : BaseAdapter<Collection>() {
    /**
     * showAuthor is fixed at construction, so every row uses the same layout and no view type is
     * needed.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Collection> {
        return if (showAuthor)
            ViewHolderWithAuthor(
                ItemUserCollectionFolderWithAuthorBinding.b(requireLayoutInflater(), parent, false),
                this
            ) else
            ViewHolder(ItemUserCollectionFolderBinding.b(requireLayoutInflater(), parent, false), this)
    }

    class ViewHolder(
        val binding: ItemUserCollectionFolderBinding,
        adapter: UserCollectionFolderAdapter,
    ) : BaseViewHolder<Collection>(binding.root, adapter) {
        init {
            bindClick(binding.root)
        }

        override fun bindData(data: Collection, position: Int) {
            binding.f.text = data.title
            // itemCount selects the plural form, and the formatted count string fills the
            // placeholder.
            binding.d.text = itemContext.resources.getQuantityString(
                R.plurals.x_items,
                data.itemCount(),
                data.itemCount().formatCount()
            )
            // The description text is set even when the container is hidden, so a recycled row
            // never keeps an earlier description.
            binding.c.isVisible = data.description.isNotEmpty()
            binding.e.text = data.description
        }
    }

    class ViewHolderWithAuthor(
        val binding: ItemUserCollectionFolderWithAuthorBinding,
        private val ownerAdapter: UserCollectionFolderAdapter,
    ) : BaseViewHolder<Collection>(binding.root, ownerAdapter) {
        init {
            binding.d.clipToRoundedOutlineDp(-1)
            bindClick(binding.root)
        }

        override fun bindData(data: Collection, position: Int) {
            binding.g.text = data.title
            binding.e.text = itemContext.resources.getQuantityString(
                R.plurals.x_items,
                data.itemCount(),
                data.itemCount().formatCount()
            )
            // A null author passes null as the image source.
            ownerAdapter.placeholderRequest.P0(data.author?.coverUrl()).J0(binding.d)
            binding.c.isVisible = data.description.isNotEmpty()
            binding.f.text = data.description
        }
    }
}
