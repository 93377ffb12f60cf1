package unnamed

import pdb.app.network.bean.NoDataResult
import retrofit2.http.POST
import retrofit2.http.Path

/** IRL feed: read marks and the "be friends" card. */
interface IRLApi {
    @POST("/api/v2/irl/feeds/{feedId}/read")
    suspend fun markRead(@Path("feedId") feedId: String): NoDataResult

    @POST("/api/v2/irl/be_friends/close")
    suspend fun closeBeFriends(): NoDataResult
}
