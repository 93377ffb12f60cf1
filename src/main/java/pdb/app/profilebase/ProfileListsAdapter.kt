/*
 * Adapter that inflates a profile-lists row for each view holder without attaching it to the
 * parent, then hands that binding and itself to ProfileListViewHolder.
 */
package pdb.app.profilebase

import android.view.ViewGroup
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.profilebase.databinding.ItemProfileListsBinding
import unnamed.ResultItem

class ProfileListsAdapter : BaseAdapter<ResultItem>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ResultItem> {
        val binding = ItemProfileListsBinding.inflate(requireLayoutInflater(), parent, false)
        return ProfileListViewHolder(binding, this)
    }
}
