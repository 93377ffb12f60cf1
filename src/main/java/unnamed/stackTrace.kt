package unnamed

/**
 * The throwable's stack trace as text.
 */
fun stackTrace(throwable: Throwable): String = throwable.stackTraceToString()
