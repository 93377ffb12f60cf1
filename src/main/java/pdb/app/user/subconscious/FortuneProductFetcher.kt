/*
 * Requests the fortune token products from the given BillingApi and returns its Result unchanged.
 */
package pdb.app.user.subconscious

import pdb.app.billing.BillingApi
import pdb.app.billing.QuestionTokenData
import pdb.app.network.Result

class FortuneProductFetcher {
    suspend operator fun invoke(billing: BillingApi): Result<QuestionTokenData> = billing.getFortuneProducts()
}
