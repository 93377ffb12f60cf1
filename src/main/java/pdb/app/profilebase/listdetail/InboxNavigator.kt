/*
 * A no-argument callback that routes the app to the inbox when invoked.
 */
package pdb.app.profilebase.listdetail

import pdb.app.base.router.Router

class InboxNavigator : () -> Unit {
    override fun invoke() {
        Router.toInbox()
    }
}
