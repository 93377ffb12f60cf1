package unnamed

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.SupervisorJob

/** A job whose children fail independently, for long-lived UI scopes. */
fun createJob(): CompletableJob = SupervisorJob()

/** Logs what the scope's coroutines throw instead of crashing. */
fun defaultContextElement(): CoroutineExceptionHandler = ExceptionHandlers.create()

fun coroutineExceptionHandler(): CoroutineExceptionHandler = ExceptionHandlers.create()
