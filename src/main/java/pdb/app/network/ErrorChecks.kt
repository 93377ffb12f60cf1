package pdb.app.network

import android.util.Log
import pdb.app.network.bean.Error
import unnamed.ApiError
import unnamed.postErrorEvent

/** The server reported an error: a non-empty code. App-wide observers (the request-limit sheet) see it. */
fun Error.hasError(): Boolean = code.isNotEmpty().also { if (it) postErrorEvent(this) }

/** This error as a throwable, its message as the text. */
fun Error.toApiError(): ApiError = ApiError(message, this)

/**
 * Throws [ApiError] when the server reported an error. [showToast] is the callers' wish to have it
 * shown; the thrown error carries the message for whoever catches it.
 */
fun Error.checkError(showToast: Boolean = true) {
    if (hasError()) throw toApiError()
}

/** Logs [t] under [tag]. */
fun logError(t: Throwable, tag: String) {
    Log.e(tag, t.message, t)
}
