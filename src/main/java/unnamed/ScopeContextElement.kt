package unnamed

import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.CoroutineContext

/** Logs what a chat scope's coroutines fail with instead of crashing the app. */
fun scopeContextElement(): CoroutineContext = CoroutineExceptionHandler { context, throwable ->
    Log.e("ChatScope", "coroutine failed in $context", throwable)
}
