package unnamed

import kotlinx.coroutines.CoroutineExceptionHandler

object ExceptionHandlers {

    /** A handler that logs uncaught coroutine errors instead of crashing the app. */
    @JvmStatic
    fun create(tag: String = "Coroutine"): CoroutineExceptionHandler =
        CoroutineExceptionHandler { context, throwable -> Logger.error(tag, throwable) }
}
