package pdb.app.profilebase.onlines

import androidx.recyclerview.widget.DiffUtil
import pdb.app.repo.user.UserItem

class UserDiffCallback : DiffUtil.ItemCallback<UserItem>() {
    /**
     * Items with the same id count as the same item; id and cover URL decide a rebind.
     */
    override fun areItemsTheSame(oldItem: UserItem, newItem: UserItem): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: UserItem, newItem: UserItem): Boolean {
        return oldItem.id == newItem.id && oldItem.coverUrl() == newItem.coverUrl()
    }

}
