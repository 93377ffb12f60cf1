/*
 * Stateless click handler that routes to the explore-board screen through Router.
 */
package pdb.app.community

import pdb.app.base.router.Router

object ExploreBoardClickAction : Function0<Unit> {
    override fun invoke() {
        Router.toExploreBoard()
    }
}
