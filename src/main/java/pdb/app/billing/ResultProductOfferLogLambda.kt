/*
 * Builds the log message for the resulting products only when the logger invokes it.
 */
package pdb.app.billing

import unnamed.Product

class ResultProductOfferLogLambda(private val result: List<Product>) : () -> String {
    override fun invoke() = "Result Product offer: ${result.joinToString(transform = ResultProductFormatter)}\n"
}
