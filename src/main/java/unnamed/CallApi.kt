package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs [block] on a [service] of the shared Retrofit, off the main thread. */
suspend fun <T, R> callApi(service: Class<T>, block: suspend T.() -> R): R =
    withContext(Dispatchers.IO) { ApiProvider.retrofit.create(service).block() }
