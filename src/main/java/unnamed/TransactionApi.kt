/*
 * Retrofit declaration of the paged coin transaction request; each reply carries the cursor for
 * the next page.
 */
package unnamed

import pdb.app.network.ResultCursor
import pdb.app.repo.user.CoinTransaction
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The user's coin transactions, paged. */
interface TransactionApi {
    /**
     * Retrofit leaves a null nextCursor out of the query.
     */
    @GET("/api/v2/users/{userId}/coins/transactions")
    suspend fun getTransactions(@Path("userId") userId: String, @Query("nextCursor") nextCursor: String?): ResultCursor<List<CoinTransaction>>
}
