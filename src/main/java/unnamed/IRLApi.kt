package unnamed

import pdb.app.network.Result
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.connect.ConnectConfig
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** IRL feed: read marks and the "be friends" card. */
interface IRLApi {
    @POST("/api/v2/irl/feeds/{feedId}/read")
    suspend fun markRead(@Path("feedId") feedId: String): NoDataResult

    @POST("/api/v2/irl/be_friends/close")
    suspend fun closeBeFriends(): NoDataResult

    @GET("/api/v2/irl/connect/config")
    suspend fun getConnectConfig(): Result<ConnectConfig>
}
