package unnamed

import pdb.app.network.Result
import pdb.app.network.ws.WSToken
import retrofit2.http.GET

/** Address and token of the user's notification socket. */
interface WebSocketApi {
    @GET("/api/v2/ws/token")
    suspend fun getWsToken(): Result<WSToken>
}
