package unnamed

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs a request against an API service made by the app's Retrofit, off the main thread.
 */
object RepositoryExecutor {

    private val lazyResults = ConcurrentHashMap<String, Any>()

    /** A Retrofit interface is made by the app's Retrofit; a repository class is made with its no-argument constructor. */
    fun <S> service(cls: Class<S>): S =
        if (cls.isInterface) ApiProvider.retrofit.create(cls) else cls.getDeclaredConstructor().newInstance()

    suspend fun <S, R> execute(cls: Class<S>, block: suspend S.(S) -> R): R {
        val service = service(cls)
        return withContext(Dispatchers.IO) { service.block(service) }
    }

    suspend inline fun <reified S, R> execute(noinline block: suspend S.(S) -> R): R =
        execute(S::class.java, block)

    suspend fun <S, R> request(cls: Class<S>, block: suspend S.(S) -> R): R = execute(cls, block)

    suspend fun <S, R> withService(cls: Class<S>, block: suspend S.(S) -> R): R = execute(cls, block)

    suspend fun <S, R> withRepository(cls: Class<S>, block: suspend S.(S) -> R): R = execute(cls, block)

    /**
     * The first answer under key is kept and given again, until forceRefresh asks anew.
     */
    suspend inline fun <reified S, R : Any> executeLazyRequest(
        key: String,
        forceRefresh: Boolean = false,
        noinline block: suspend S.(S) -> R,
    ): R = executeLazyRequest(S::class.java, key, forceRefresh, block)

    @Suppress("UNCHECKED_CAST")
    suspend fun <S, R : Any> executeLazyRequest(
        cls: Class<S>,
        key: String,
        forceRefresh: Boolean,
        block: suspend S.(S) -> R,
    ): R {
        if (!forceRefresh) {
            lazyResults[key]?.let { return it as R }
        }
        return execute(cls, block).also { lazyResults[key] = it }
    }
}
