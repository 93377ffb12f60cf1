/*
 * Supplies the rows for a vertical RecyclerView of GratitudeUser items, each built from the
 * ItemGratitudeUserBinding layout. Each view holder keeps a reference back to its adapter so
 * binding can read state shared across rows, such as placeholderRequest.
 */
package pdb.app.fundation.premium

import android.view.ViewGroup
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.fundation.databinding.ItemGratitudeUserBinding
import unnamed.GratitudeUser
import unnamed.clipToCircle

class GratitudeUserAdapter :
    BaseAdapter<GratitudeUser>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<GratitudeUser> {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val binding = ItemGratitudeUserBinding.inflate(requireLayoutInflater(), parent, false)
        return ViewHolder(binding, this)
    }

    class ViewHolder(
        private val binding: ItemGratitudeUserBinding,
        private val adapter: GratitudeUserAdapter,
    ) : BaseViewHolder<GratitudeUser>(
        binding.root,
        adapter = adapter,
    ) {
        init {
            // Clipping is applied once per holder here, not on every bind, because recycled
            // holders keep it.
            binding.ivCover.clipToCircle()
        }

        override fun bindDataWithPayloads(data: GratitudeUser, position: Int, payloads: List<Any>?) {
            adapter.placeholderRequest
        }
    }
}
