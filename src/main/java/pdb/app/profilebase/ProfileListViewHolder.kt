/*
 * Binds a profile list row by delegating to ProfileListViewHolder2 with the adapter's placeholder
 * request; the whole row is clickable.
 */
package pdb.app.profilebase

import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.profilebase.databinding.ItemProfileListsBinding

import unnamed.ProfileListItem
import unnamed.ProfileListViewHolder2
import unnamed.ResultItem

class ProfileListViewHolder(
    private val binding: ItemProfileListsBinding,
    private val listAdapter: BaseAdapter<*>
) : BaseViewHolder<ResultItem>(binding.root, listAdapter) {
    init {
        bindClick(binding.root)
    }
    private val helper: ProfileListViewHolder2 = ProfileListViewHolder2(binding)

    override fun bindData(data: ResultItem, position: Int) {
        val item = data as ProfileListItem
        // This holds only for a hot-labeled item with a non-empty desc and a profileCount of 0 or
        // less.
        val allowSetDefault = item.showHotLabel() && !(item.desc().isNullOrEmpty() || item.profileCount() > 0)
        helper.bindData(item, listAdapter.placeholderRequest, allowSetDefault, false)
    }
}
