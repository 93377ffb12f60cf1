/*
 * Routes a tapped category to its category screen by the item's id.
 */
package pdb.app.search.result

import pdb.app.base.router.Router
import unnamed.AdapterItem

object CategoryClickHandler : (AdapterItem) -> Unit {
    override fun invoke(category: AdapterItem) {
        Router.toCategory(category.id)
    }
}
