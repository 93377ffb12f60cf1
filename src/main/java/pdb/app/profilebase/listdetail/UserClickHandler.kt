/*
 * Opens the tapped user's page; items with a null id are ignored.
 */
package pdb.app.profilebase.listdetail

import pdb.app.base.router.Router
import pdb.app.repo.user.UserItem

class UserClickHandler : (UserItem) -> Unit {
    override fun invoke(item: UserItem) {
        Router.toUser(item.id ?: return)
    }
}
