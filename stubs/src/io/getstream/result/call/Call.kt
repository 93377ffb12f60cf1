// Stand-in for the Stream Chat SDK's call type (io.getstream.result.call; the SDK is not served): a
// deferred operation that can run blocking (execute), on a background thread with the answer on
// the main thread (enqueue), or suspending (await).
package io.getstream.result.call

import android.os.Handler
import android.os.Looper
import io.getstream.result.Error
import io.getstream.result.Result
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

interface Call<T : Any> {
    fun execute(): Result<T>
    fun enqueue(callback: Callback<T>)
    fun enqueue() = enqueue(Callback { })
    fun cancel()
    suspend fun await(): Result<T>

    fun interface Callback<T : Any> {
        fun onResult(result: Result<T>)
    }
}

/** A call that runs [block] each time it is executed; errors thrown become a failed result. */
class LambdaCall<T : Any>(private val block: () -> T) : Call<T> {
    private val canceled = AtomicBoolean(false)

    override fun execute(): Result<T> = try {
        Result.Success(block())
    } catch (e: Throwable) {
        Result.Failure(Error.ThrowableError(e.message ?: e.toString(), e))
    }

    override fun enqueue(callback: Call.Callback<T>) {
        worker.execute {
            val result = execute()
            if (!canceled.get()) main.post { if (!canceled.get()) callback.onResult(result) }
        }
    }

    override fun cancel() {
        canceled.set(true)
    }

    // On the same thread as enqueue, so a client's calls reach the server in the order they are made.
    override suspend fun await(): Result<T> = withContext(dispatcher) { execute() }

    private companion object {
        val worker = Executors.newSingleThreadExecutor { r -> Thread(r, "chat-call").apply { isDaemon = true } }
        val dispatcher = worker.asCoroutineDispatcher()
        val main = Handler(Looper.getMainLooper())
    }
}

fun <T : Any, R : Any> Call<T>.map(f: (T) -> R): Call<R> {
    val source = this
    return LambdaCall { source.execute().getOrThrow().let(f) }
}
