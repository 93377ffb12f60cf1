/*
 * Singleton click action that navigates to the inbox through Router on each invocation.
 */
package pdb.app.inbox.friends

import pdb.app.base.router.Router

private object OpenInboxAction : () -> Unit {
    override fun invoke() {
        Router.toInbox()
    }
}
