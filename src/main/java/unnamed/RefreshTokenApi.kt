/*
 * Returns a Retrofit Call rather than a suspend result, posting the given Authorization header to
 * refresh a token.
 */
package unnamed

import pdb.app.network.RefreshTokenResult
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.POST

interface RefreshTokenApi {
    @POST("api/v2/token/refresh")
    fun refreshToken(@Header("Authorization") auth: String): Call<RefreshTokenResult?>
}
