package unnamed

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Logs the error and hands it to Crashlytics as a non-fatal report.
 */
fun Throwable.reportError() {
    Logger3.error("Error", this)
    runCatching { FirebaseCrashlytics.getInstance().recordException(this) }
}

@JvmName("reportErrorOf")
fun reportError(throwable: Throwable) = throwable.reportError()

/** Logs an API error and throws it (as ApiError), so the caller's failure path runs. */
fun reportError(error: pdb.app.network.bean.Error) {
    if (ErrorHandler.reportError(error)) throw ApiError(error.message, error)
}
