/*
 * Declares the Retrofit endpoints for sign-in, linking and unlinking accounts, account deletion
 * and token refresh. Each suspend call returns the server's result wrapper for that endpoint.
 */
package unnamed

import okhttp3.RequestBody
import pdb.app.network.RefreshTokenResult
import pdb.app.network.Result
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.auth.AuthAccountInfo
import pdb.app.repo.auth.AuthResult
import pdb.app.repo.auth.EmailResult
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodyGoogleAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/** Sign-in (Google token, e-mail code), linked accounts, account deletion and token refresh. */
interface AuthApi {
    @POST("/api/v2/auth/google")
    suspend fun googleAuth(@Body body: RequestBody): AuthResult

    @POST("/api/v2/auth/email/digit")
    suspend fun sendEmailDigit(@Body body: RequestBody): NoDataResult

    /**
     * An overload for the same endpoint as the call above, taking a typed body instead of a
     * prebuilt RequestBody.
     */
    @POST("/api/v2/auth/email/digit")
    suspend fun sendEmailDigit(@Body body: ReqBodySendEmailDigit): NoDataResult

    /**
     * Uses the bind path, unlike sendEmailDigit, which posts to the plain digit endpoint.
     */
    @POST("/api/v2/auth/email/bind/digit")
    suspend fun sendEmailDigitData(@Body body: ReqBodySendEmailDigit): NoDataResult

    @POST("/api/v2/auth/email/bind")
    suspend fun verifyEmailCode(@Body body: ReqBodyEmailCodeAuth): NoDataResult

    @POST("/api/v2/auth/email/verify")
    suspend fun verifyEmailCodeData(@Body body: ReqBodyEmailCodeAuth): NoDataResult

    @POST("/api/v2/auth/email")
    suspend fun emailCodeAuth(@Body body: RequestBody): EmailResult

    @POST("/api/v2/auth/google/bind")
    suspend fun bindGoogle(@Body body: ReqBodyGoogleAuth): NoDataResult

    @DELETE("/api/v2/auth/email")
    suspend fun unbindEmail(): NoDataResult

    @DELETE("/api/v2/auth/google")
    suspend fun unbindGoogle(): NoDataResult

    @GET("/api/v2/auth/account")
    suspend fun getAccountInfo(): Result<AuthAccountInfo>

    @DELETE("/api/v2/users/me")
    suspend fun deleteAccount(@Query("forever") forever: Boolean): NoDataResult

    /**
     * The refresh token goes in the Authorization header in place of the access token. The path
     * has no leading slash, so Retrofit resolves it against the base URL's path rather than the
     * host root.
     */
    @POST("api/v2/token/refresh")
    suspend fun refreshToken(@Header("Authorization") refreshToken: String): RefreshTokenResult
}
