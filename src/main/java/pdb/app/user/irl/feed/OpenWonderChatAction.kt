/*
 * Function object that routes to the wonder chat screen when invoked.
 */
package pdb.app.user.irl.feed

import pdb.app.base.router.Router

class OpenWonderChatAction : () -> Unit {
    override fun invoke() {
        Router.toWonderChat()
    }
}
