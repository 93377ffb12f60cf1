/*
 * Lists collection folders with a layout chosen once by showAuthor for every row: either a plain
 * card or a card that adds the author's avatar. Both holders show the title, a pluralized item
 * count and a description block that is hidden when the description is empty.
 */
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
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Collection> {
        // viewType is ignored, because the constructor flag alone decides the holder and so cannot
        // vary between rows.
        return if (showAuthor)
            ViewHolderWithAuthor(
                ItemUserCollectionFolderWithAuthorBinding.inflate(requireLayoutInflater(), parent, false),
                this
            ) else
            ViewHolder(ItemUserCollectionFolderBinding.inflate(requireLayoutInflater(), parent, false), this)
    }

    class ViewHolder(
        val binding: ItemUserCollectionFolderBinding,
        adapter: UserCollectionFolderAdapter,
    ) : BaseViewHolder<Collection>(binding.root, adapter) {
        init {
            bindClick(binding.root)
        }

        override fun bindData(data: Collection, position: Int) {
            binding.tvTitle.text = data.title
            // The raw count picks the plural form, while the text from formatCount fills the
            // placeholder.
            binding.tvCount.text = itemContext.resources.getQuantityString(
                R.plurals.x_items,
                data.itemCount(),
                data.itemCount().formatCount()
            )
            // An empty description hides the whole container rather than leaving a blank label.
            binding.descContainer.isVisible = data.description.isNotEmpty()
            binding.tvDesc.text = data.description
        }
    }

    class ViewHolderWithAuthor(
        val binding: ItemUserCollectionFolderWithAuthorBinding,
        private val ownerAdapter: UserCollectionFolderAdapter,
    ) : BaseViewHolder<Collection>(binding.root, ownerAdapter) {
        init {
            binding.ivAvatar.clipToRoundedOutlineDp(-1)
            bindClick(binding.root)
        }

        override fun bindData(data: Collection, position: Int) {
            binding.tvTitle.text = data.title
            binding.tvCount.text = itemContext.resources.getQuantityString(
                R.plurals.x_items,
                data.itemCount(),
                data.itemCount().formatCount()
            )
            // A collection without an author passes null as the load model to the shared
            // placeholder request.
            ownerAdapter.placeholderRequest.load(data.author?.coverUrl()).into(binding.ivAvatar)
            binding.descContainer.isVisible = data.description.isNotEmpty()
            binding.tvDesc.text = data.description
        }
    }
}
