package unnamed

import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics

/**
 * Sends a non-fatal to Crashlytics; without an initialised Firebase the error is only logged.
 */
fun Throwable.recordException() {
    runCatching { Firebase.crashlytics.recordException(this) }
        .onFailure { printStackTrace() }
}
