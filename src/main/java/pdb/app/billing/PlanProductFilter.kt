/*
 * Matches products to a plan by id, and appends each match to productList as a side effect.
 */
package pdb.app.billing

import unnamed.Product

class PlanProductFilter(private val plan: Plan, private val productList: ArrayList<Product>) : (Product) -> Boolean {
    override fun invoke(product: Product) = 
        (product.planId == plan.id).also { if (it) productList.add(product) }
}
