/*
 * Opens a user's page through Router and does nothing when the item's id is null.
 */
package pdb.app.user.profile

import pdb.app.base.router.Router
import pdb.app.repo.user.UserItem

internal object UserItemClick : (UserItem) -> Unit {
    override fun invoke(it: UserItem) {
        Router.toUser(it.id ?: return)
    }
}
