/*
 * Renders a product as "planId -> offerId" on its own line, printing "null" without an offer.
 */
package pdb.app.billing

import unnamed.Product

object ResultProductFormatter : (Product) -> CharSequence {
    override fun invoke(product: Product) = "${product.planId} -> ${product.offer?.offerId}\n"
}
