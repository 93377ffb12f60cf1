/*
 * An adapter for the folder rows in the pick sheet. A full bind sets the name, the description and
 * the save icon. toggleSaved flips a folder's saved flag and triggers a partial rebind with
 * payload 0, which redraws only the icon.
 */
package pdb.app.common.collections

import android.view.ViewGroup
import pdb.app.base.R
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.common.databinding.ItemPickCollectionFolderBinding
import unnamed.CollectionFolder
import unnamed.clipToRoundedOutlineDp
import unnamed.setTextAndVisibility

class PickFolderAdapter : BaseAdapter<CollectionFolder>() {

    companion object {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<CollectionFolder> {
        val b = ItemPickCollectionFolderBinding.inflate(requireLayoutInflater(), parent, false)
        return FolderViewHolder(b, this)
    }

    fun toggleSaved(position: Int) {
        // The flag changes in place on the adapter's own item, so later binds and clicks see the
        // new value.
        getItem(position).isSaved = !getItem(position).isSaved
        notifyItemChanged(position, 0) // payload 0 => update saved only
    }

    class FolderViewHolder(
        val binding: ItemPickCollectionFolderBinding,
        val folderAdapter: PickFolderAdapter
    ) : BaseViewHolder<CollectionFolder>(binding.root, folderAdapter) {

        init {
            // Click wiring is done once per holder in init rather than on every bind.
            this.bindClick(binding.folderRoot)
            binding.folderRoot.clipToRoundedOutlineDp(8)
        }

        override fun bindDataWithPayloads(data: CollectionFolder, position: Int, payloads: List<Any>?) {
            // The icon is set before the payload check, so partial and full binds both refresh it.
            binding.ivSave.setImageResource(if (data.isSaved) R.drawable.ic_saved else R.drawable.ic_save)
            // Only a first payload of 0 skips the text; a null or any other payload rebinds
            // everything.
            if (payloads != null && payloads.firstOrNull() == 0) {
                return
            }
            binding.tvName.text = data.name
            binding.tvDesc.setTextAndVisibility(data.descriptor)
        }
    }
}
