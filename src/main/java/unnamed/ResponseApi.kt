package unnamed

import pdb.app.network.bean.NoDataResult
import retrofit2.http.POST

/** Ends the session on the server. */
interface ResponseApi {
    @POST("/api/v2/auth/logout")
    suspend fun logout(): NoDataResult
}
