/*
 * Network helpers on the shared Retrofit instance: resolving a country code, a blocking
 * access-token refresh, and a suspending call runner that switches to a background dispatcher.
 * TokenRefresher only forwards to these functions.
 */
package unnamed

import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.withContext
import pdb.app.network.RefreshTokenResult
import retrofit2.HttpException

internal val counter = AtomicLong()

internal fun resolveCountry(): String {
    // A stored value of "NULL" counts as missing
    val preferredCountry = AppPreferences.storedCountry()?.takeIf { it.trim() != "NULL" }
    return preferredCountry.orIfEmpty { AppUtils.getLocaleCountry() }
}

internal fun refreshAccessToken(
    refreshToken: String,
) = ServiceFactory.retrofit()
    .create(RefreshTokenApi::class.java)
    .refreshToken("Bearer $refreshToken")
    .execute()
    .let { response ->
        val body = response.body()

        // execute() blocks the calling thread. A non-success status throws HttpException before
        // the body's error is checked, and a successful response with a null body returns null.
        if (!response.isSuccessful)
            throw HttpException(response)

        body?.error?.let { handleApiError(it, false, true) }
        body
    }

internal suspend fun <T, R> executeApi(
    service: Class<T>,
    api: suspend T.() -> R,
): R = withContext(CoroutineDispatchers.background()) {
    ServiceFactory.retrofit().create(service).api()
}

/** Token refresh and service calls off the main thread, through the shared Retrofit. */
object TokenRefresher {
    fun refreshToken(refreshToken: String): RefreshTokenResult? = refreshAccessToken(refreshToken)

    suspend fun <T, R> execute(service: Class<T>, api: suspend T.() -> R): R = executeApi(service, api)

    /**
     * Adapts a plain (T) -> R lambda into the receiver form executeApi expects.
     */
    suspend fun <T, R> request(service: Class<T>, api: suspend (T) -> R): R = executeApi(service) { api(this) }
}
