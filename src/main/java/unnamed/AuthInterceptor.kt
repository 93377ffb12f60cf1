/*
 * Adds an auth header to outgoing HTTP requests and retries once when the server reports an
 * expired token. intercept skips all of this when isAnonymous returns true, refuses to proceed
 * without a token, calls prepareToken, then builds the header through attachAuthHeader. A failed
 * response is parsed by ErrorParser: the expired-token code leads to invalidate, renew and one
 * retry, and any other code is rethrown as ApiException.
 */
package unnamed

import com.google.android.gms.common.api.ApiException

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthInterceptor(
    private val tokenManager: TokenManager,
    private val parser: ErrorParser,
    private val isAnonymous: () -> Boolean,
) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        if (isAnonymous()) {
            return chain.proceed(chain.request())
        }

        // Fails before any network call, with status -1 because no server response exists.
        if (!tokenManager.hasToken()) {
            throw ApiException(
                ErrorCode.UNDEFINED_TOKEN.description,
                ErrorCode.UNDEFINED_TOKEN.code,
                -1
            )
        }

        tokenManager.prepareToken()

        // Add auth header
        val authenticatedRequest = attachAuthHeader(chain.request())

        val response = chain.proceed(authenticatedRequest)

        // Handle error
        if (!response.isSuccessful) {
            val error = parser.parse(response)

            // Only an expired token is retried; other errors are thrown
            if (error.code == ErrorCode.TOKEN_EXPIRED.code) {
                // Invalidate comes before renew so the retry, which reads getToken again in
                // attachAuthHeader, picks up the renewed token.
                tokenManager.invalidateToken()
                tokenManager.renewToken()

                // The failed response must be closed before proceeding again, or its connection
                // stays held.
                response.close()

                // Retry the request once
                return chain.proceed(attachAuthHeader(chain.request()))
            } else {
                throw ApiException(error.message, error.code, error.status, error.cause)
            }
        }

        return response
    }

    /**
     * OkHttp's header() rejects characters not allowed in a header value with
     * IllegalArgumentException, which is rethrown as INVALID_TOKEN with the token quoted in the
     * message.
     */
    fun attachAuthHeader(request: Request): Request {
        val token = tokenManager.getToken()
        return try {
            request.newBuilder()
                .header(AUTHORIZATION, token)
                .build()
        } catch (e: IllegalArgumentException) {
            throw ApiException(
                "${ErrorCode.INVALID_TOKEN.description}: '$token'",
                ErrorCode.INVALID_TOKEN.code,
                -1,
                e
            )
        }
    }

    companion object {
        private const val AUTHORIZATION = "Authorization"
    }
}
