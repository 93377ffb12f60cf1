package unnamed

/** Logs and reports a failure that the caller goes on after. */
fun Throwable.onError() {
    AppLogger.error(throwable = this)
}
