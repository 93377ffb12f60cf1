package unnamed

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Logs a note of an unexpected state and adds it to the next crash report.
 */
fun reportDebug(message: String) {
    Logger3.warn("Debug", message)
    runCatching { FirebaseCrashlytics.getInstance().log(message) }
}
