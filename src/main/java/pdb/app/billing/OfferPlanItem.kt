package pdb.app.billing

import unnamed.Product

/**
 * One plan row of a flash-sale offer: the store plan, its title and price line, whether it is
 * the selected one, and its discount label (null for the dearest plan).
 */
data class OfferPlanItem(
    val product: Product,
    val name: String,
    val price: String,
    val selected: Boolean,
    val badge: String?,
) {
    val plan: Product get() = product
    val isSelected: Boolean get() = selected
    val hasFreeTrial: Boolean get() = product.hasFreeDays()
}
