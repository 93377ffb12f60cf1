/*
 * Fetches check-in data through a CoinsApi client from the shared Retrofit instance, hands its
 * error to handleError with errorToast, and returns the unchanged result.
 */
package pdb.app.common

import pdb.app.network.Result
import pdb.app.repo.coin.CoinsCheckInData

import unnamed.ApiProvider
import unnamed.CoinsApi
import unnamed.handleError

private class CoinsCheckInLoader(
    private val errorToast: Boolean
) {
    suspend operator fun invoke(): Result<CoinsCheckInData> = ApiProvider.instance
        .retrofit()
        .create(CoinsApi::class.java)
        .getCheckIn()
        .also { it.error.handleError(errorToast) }
}
