package pdb.app.profilebase.onlines

import androidx.recyclerview.widget.DiffUtil
import pdb.app.repo.user.UserItem

class UserDiffCallback : DiffUtil.ItemCallback<UserItem>() {
    /**
     * Every pair counts as the same item, so only id and cover URL decide a rebind.
     */
    override fun areItemsTheSame(oldItem: UserItem, newItem: UserItem): Boolean {
        return true
    }

    override fun areContentsTheSame(oldItem: UserItem, newItem: UserItem): Boolean {
        return oldItem.id == newItem.id && oldItem.coverUrl() == newItem.coverUrl()
    }

}
