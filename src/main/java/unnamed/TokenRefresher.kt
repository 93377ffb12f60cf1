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

        // Non-2xx responses throw; a successful body carrying an error still goes to
        // handleApiError.
        if (!response.isSuccessful)
            throw HttpException(response)

        body?.error?.let { handleApiError(it, false, true) }
        body
    }

internal suspend fun <T> executeApi(
    service: Class<T>,
    api: suspend T.() -> RefreshTokenResult?,
): RefreshTokenResult? = withContext(CoroutineDispatchers.background()) {
    ServiceFactory.retrofit().create(service).api()
}
