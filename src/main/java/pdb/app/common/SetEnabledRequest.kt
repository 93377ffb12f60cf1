/*
 * Creates an IrlApi service and sends the enable flag for the context's user. The response's error
 * goes to handleError before the response is returned.
 */
package pdb.app.common

import kotlinx.coroutines.CoroutineScope
import pdb.app.network.bean.EnableBody
import pdb.app.network.bean.NoDataResult
import unnamed.ApiProvider
import unnamed.IrlApi
import unnamed.handleError

class SetEnabledRequest(private val userContext: UserContext, private val enable: Boolean) :
    suspend (CoroutineScope) -> NoDataResult {

    override suspend operator fun invoke(scope: CoroutineScope): NoDataResult {
        return ApiProvider.instance.service().create(IrlApi::class.java)
            .setIrlEnabled(userContext.userId, EnableBody(enable))
            .apply {
                // This uses handleError's default argument, unlike the loaders that pass false.
                error.handleError()
            }
    }
}
