/*
 * Click action with no arguments that navigates to the inbox through Router.
 */
package pdb.app.user.profile

import pdb.app.base.router.Router

private object InboxOpener : () -> Unit {
    override fun invoke() {
        Router.toInbox()
    }
}
