/*
 * Shows recent search strings as list rows. Each holder is inflated from the record layout and
 * given this adapter. On bind it sets the row text and passes both the whole row and its remove
 * icon to bindClick.
 */
package pdb.app.search.result

import android.view.ViewGroup
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.search.databinding.ItemRecentSearchRecordBinding

class RecentSearchesAdapter : BaseAdapter<String>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<String> =
            ViewHolder(
                    ItemRecentSearchRecordBinding.inflate(
                            requireLayoutInflater(),
                            parent,
                            false
                    ),
                    this
            )

    class ViewHolder(val binding: ItemRecentSearchRecordBinding, adapter: RecentSearchesAdapter) :
            BaseViewHolder<String>(binding.root, adapter) {

        override fun bind(data: String, position: Int) = binding.run {
            tvRecord.text = data
            // The row container and the remove icon are registered as separate views with
            // bindClick.
            bindClick(layoutSearchRecord)
            bindClick(ivRemove)
        }
    }
}
