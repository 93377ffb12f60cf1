/*
 * Fetches the coin pack list through a CoinsApi client from the shared Retrofit instance, passes
 * its error to handleError with errorToast, then returns the result unchanged.
 */
package pdb.app.common

import pdb.app.network.Result
import pdb.app.repo.coin.CoinsAppendPackData

import unnamed.ApiProvider
import unnamed.CoinsApi
import unnamed.handleError

private class CoinsAppendPackLoader(
    private val errorToast: Boolean
) {
    suspend operator fun invoke(): Result<CoinsAppendPackData> = ApiProvider.instance
        .retrofit()
        .create(CoinsApi::class.java)
        .getCoinsPacks()
        .also { it.error.handleError(errorToast) }
}
