/*
 * Passes each call to android.util.Log, replacing an empty tag with "PDB" through tagOf. Unlike
 * Logger, its lambda overloads call msg() every time without checking Log.isLoggable. The short
 * names (d, i, e, w, a, log, logError, logThrowable) only pass on to the full forms.
 */
package unnamed

import android.util.Log

/**
 * The app's log: every call goes to logcat under its tag ("PDB" when none is given).
 */
object Logger3 {

    private const val DEFAULT_TAG = "PDB"

    val instance: Logger3
        get() = this

    /**
     * An empty tag becomes "PDB", and any other tag passes through unchanged. For example,
     * info("") { "x" } logs "x" under PDB.
     */
    private fun tagOf(tag: String) = tag.ifEmpty { DEFAULT_TAG }

    /**
     * msg() is evaluated on every call, whether or not the level is enabled.
     */
    fun verbose(tag: String = "", msg: () -> String) {
        Log.v(tagOf(tag), msg())
    }

    fun debug(tag: String = "", msg: () -> String) {
        Log.d(tagOf(tag), msg())
    }

    fun d(tag: String, text: String) {
        Log.d(tagOf(tag), text)
    }

    fun d(msg: () -> String) = debug("", msg)

    fun info(tag: String = "", msg: () -> String) {
        Log.i(tagOf(tag), msg())
    }

    fun info(tag: String, text: String) {
        Log.i(tagOf(tag), text)
    }

    fun i(tag: String, text: String) = info(tag, text)

    fun log(tag: String = "", msg: () -> String) = info(tag, msg)

    /**
     * Resolves to error(tag, throwable) with no message. The line text is then the throwable's
     * message, or "" when that is null.
     */
    fun log(tag: String, throwable: Throwable) = error(tag, throwable)

    fun a(tag: String = "", msg: () -> String) = info(tag, msg)

    fun warn(tag: String = "", text: String = "", throwable: Throwable? = null) {
        Log.w(tagOf(tag), text, throwable)
    }

    fun w(tag: String, text: String) = warn(tag, text)

    fun error(tag: String = "", throwable: Throwable? = null, message: String? = null) {
        // An explicit message takes priority over the throwable's message. When both are null the
        // line text is the empty string.
        Log.e(tagOf(tag), message ?: throwable?.message.orEmpty(), throwable)
    }

    fun error(tag: String, text: String) {
        Log.e(tagOf(tag), text)
    }

    fun e(tag: String, text: String) = error(tag, text)

    /**
     * msg() is evaluated before the call, even when nothing ends up being shown.
     */
    fun errorLazy(tag: String, throwable: Throwable?, msg: () -> String) = error(tag, throwable, msg())

    fun logThrowable(tag: String, throwable: Throwable) = error(tag, throwable)

    fun logError(tag: String, throwable: Throwable) = error(tag, throwable)
}
