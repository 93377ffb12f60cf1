/*
 * Publishes the pair's product to the purchase manager's product holder, with beenProUser copied
 * from the paired PremiumProduct; a null product publishes null.
 */
package pdb.app.billing

import unnamed.Product
import unnamed.ValuePair

class ProUserUpdater(private val purchaseManager: PurchaseManager) {
    suspend operator fun invoke(pair: ValuePair<Any?, Any?>) {
        val previous = pair.first as Product?
        val excluded = pair.second as PremiumProduct
        PurchaseManager.getProductLiveData(purchaseManager).value = 
            previous?.copy(beenProUser = excluded.beenProUser)
    }
}
