package unnamed

/**
 * Logs the error and reports it as a non-fatal crash.
 */
fun Throwable.report() = reportError()
