/*
 * Restarts the upstream flow up to four times, never for cancellation or HTTP status 400 and
 * above.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.retryWhen
import retrofit2.HttpException

fun <T> Flow<T>.withRetry(): Flow<T> {
    return retryWhen { cause, attempt ->
        attempt < 4 && cause !is CancellationException && (cause !is HttpException || cause.code() < 400)
    }
}
