/*
 * Stateless action that navigates to the explore board screen when invoked.
 */
package pdb.app.community

import pdb.app.base.router.Router

object OpenExploreBoardAction : () -> Unit {
    override fun invoke() {
        Router.toExploreBoard()
    }
}
