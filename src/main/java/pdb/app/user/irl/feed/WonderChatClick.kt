package pdb.app.user.irl.feed

import pdb.app.base.router.Router

// Opens the wonder chat
object WonderChatClick : () -> Unit {
    /**
     * Stateless object, so one instance serves every click.
     */
    override fun invoke() {
        Router.toWonderChat()
    }
}
