/*
 * Builds the premium-product log message only when the logger invokes it.
 */
package pdb.app.billing

class PremiumProductLogLambda(private val premiumProduct: PremiumProduct) : () -> String {
    override fun invoke() = "PremiumProduct: $premiumProduct"
}
