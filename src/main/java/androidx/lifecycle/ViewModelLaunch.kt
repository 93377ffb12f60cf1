package androidx.lifecycle

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch as launchCoroutine
import unnamed.coroutineExceptionHandler

/**
 * Launches block in the view model's scope: on the main thread, cancelled when the view model is
 * cleared. A failure ends its own job only: it is logged, and the caller's invokeOnCompletion gets it.
 * (The app's own helper, kept in the package its callers import it from.)
 */
fun ViewModel.launch(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit,
): Job = viewModelScope.launchCoroutine(coroutineExceptionHandler() + context, start, block)
