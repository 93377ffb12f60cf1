package unnamed

import pdb.app.common.giphy.GiphyItem
import pdb.app.network.ResultCursor
import pdb.app.network.ServiceFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * GIF search of the comment and post inputs, served by the app's backend: trending GIFs and GIFs
 * for a query, a page at a time (a null cursor asks for the first page).
 */
class GiphySearchRepository {

    interface Api {
        @GET("/api/v2/giphy/trending")
        suspend fun trending(@Query("nextCursor") nextCursor: String?): ResultCursor<List<GiphyItem>>

        @GET("/api/v2/giphy/search")
        suspend fun search(
            @Query("query") query: String,
            @Query("nextCursor") nextCursor: String?,
        ): ResultCursor<List<GiphyItem>>
    }

    private val api by lazy { ServiceFactory.retrofit().create(Api::class.java) }

    suspend fun trending(cursor: String?): ResultCursor<List<GiphyItem>> = api.trending(cursor)

    suspend fun search(query: String, cursor: String?): ResultCursor<List<GiphyItem>> = api.search(query, cursor)
}
