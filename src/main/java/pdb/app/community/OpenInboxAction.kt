/*
 * Stateless action that navigates to the inbox screen when invoked.
 */
package pdb.app.community

import pdb.app.base.router.Router

object OpenInboxAction : () -> Unit {
    override fun invoke() {
        Router.toInbox()
    }
}
