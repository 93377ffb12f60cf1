package unnamed

/**
 * Logs the error and reports it to Crashlytics as a non-fatal.
 */
fun Throwable.reportException() = reportError()
