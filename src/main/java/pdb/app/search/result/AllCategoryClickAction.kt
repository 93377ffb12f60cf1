/*
 * Calls Router.toAllCategory each time it runs as a click callback.
 */
package pdb.app.search.result

import pdb.app.base.router.Router

object AllCategoryClickAction : Function0<Unit> {
    override fun invoke() {
        Router.toAllCategory()
    }
}
