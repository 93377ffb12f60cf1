/*
 * Wraps the backend's Giphy endpoints in a Retrofit interface that ApiProvider creates lazily on
 * first use. search returns a cold flow that makes one request on Dispatchers.IO each time it is
 * collected and emits that single page. trending is a plain suspend call on the caller's context.
 */
package pdb.app.fundation.giphy

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import pdb.app.common.giphy.GiphyItem
import pdb.app.network.ResultCursor
import retrofit2.http.GET
import retrofit2.http.Query
import unnamed.ApiProvider

/** Giphy search and trending, served by the app's backend. */
class GiphyRepository {

    interface Api {
        @GET("/api/v2/giphy/search")
        suspend fun search(@Query("query") query: String, @Query("nextCursor") nextCursor: String?): ResultCursor<List<GiphyItem>>

        @GET("/api/v2/giphy/trending")
        suspend fun trending(): ResultCursor<List<GiphyItem>>
    }

    /**
     * lazy delays creating the API until the first search or trending call.
     */
    private val api by lazy { ApiProvider.create(Api::class.java) }

    fun search(keyword: String, nextCursor: String? = null): Flow<ResultCursor<List<GiphyItem>>?> = flow {
        // A null nextCursor is left out of the query by Retrofit, which asks for the first page.
        emit(api.search(keyword, nextCursor))
    }.flowOn(Dispatchers.IO)

    suspend fun trending(): ResultCursor<List<GiphyItem>> = api.trending()
}
