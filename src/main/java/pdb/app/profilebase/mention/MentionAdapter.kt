/*
 * Shows users as a grid of round avatars with names. Lists are diffed by user id, and a row is
 * rebound only when the name or cover URL changes. Each holder makes its whole item clickable
 * through the base holder and loads covers with the adapter's placeholder request.
 */
package pdb.app.profilebase.mention

import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.DiffUtil
import pdb.app.base.R
import pdb.app.base.ui.BaseAsyncAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.repo.databinding.ItemMentionUserGridBinding
import pdb.app.repo.user.UserItem
import unnamed.clipToCircle

class MentionAdapter : BaseAsyncAdapter<UserItem>(object : DiffUtil.ItemCallback<UserItem>() {
    override fun areItemsTheSame(oldItem: UserItem, newItem: UserItem): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: UserItem, newItem: UserItem): Boolean {
        // A change to any other UserItem field leaves the bound row as it is.
        return oldItem.name() == newItem.name() && oldItem.coverUrl() == newItem.coverUrl()
    }
}) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<UserItem> {
        return ViewHolder(ItemMentionUserGridBinding.inflate(requireLayoutInflater(), parent, false), this)
    }

    class ViewHolder(val binding: ItemMentionUserGridBinding, val adapter: MentionAdapter) : BaseViewHolder<UserItem>(binding.root, adapter) {
        init {
            bindClick(binding.root)
            binding.ivCover.clipToCircle()
            // Sets a drawable foreground that draws above the circle-clipped cover.
            binding.ivCover.foreground = AppCompatResources.getDrawable(itemContext, R.drawable.border_cirder)
        }

        override fun bindDataWithPayloads(data: UserItem, position: Int, payloads: List<Any>?) {
            // Payloads are ignored, so every rebind reloads the cover and resets the name.
            adapter.placeholderRequest.load(data.coverUrl()).into(binding.ivCover)
            binding.tvName.text = data.name()
        }
    }
}
