/*
 * Passes each call straight to android.util.Log, with overloads in several naming styles
 * (log/i/info, d/debug, w/warn, e/error, verbose) and no state of its own. Overloads that take a
 * plain string always write. Overloads that take a lambda first ask Log.isLoggable for that tag
 * and level, so the message is only built when that level is on. report also sends the error to
 * Crashlytics.
 */
package unnamed

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * The app's log: every call goes to logcat under its tag ("PDB" when none is given).
 */
object Logger {

    const val DEFAULT_TAG = "PDB"

    /**
     * Returns the object itself, so callers can use Logger.Default wherever an instance is
     * expected.
     */
    val Default: Logger
        get() = this

    @JvmStatic
    fun log(msg: String) {
        Log.i(DEFAULT_TAG, msg)
    }

    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    /**
     * The lambda runs only when INFO is loggable for the tag. When it is not, the message string
     * is never built and nothing is written.
     */
    fun log(tag: String = DEFAULT_TAG, msg: () -> String) {
        if (Log.isLoggable(tag, Log.INFO)) Log.i(tag, msg())
    }

    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun d(msg: String) {
        Log.d(DEFAULT_TAG, msg)
    }

    @JvmStatic
    fun debug(msg: String) {
        Log.d(DEFAULT_TAG, msg)
    }

    @JvmStatic
    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun debug(tag: String = DEFAULT_TAG, msg: () -> String) {
        if (Log.isLoggable(tag, Log.DEBUG)) Log.d(tag, msg())
    }

    /**
     * The same lazy pattern at VERBOSE level, which usually is not loggable, so msg normally never
     * runs.
     */
    fun microscope(tag: String = DEFAULT_TAG, msg: () -> String) {
        if (Log.isLoggable(tag, Log.VERBOSE)) Log.v(tag, msg())
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun info(msg: String) {
        Log.i(DEFAULT_TAG, msg)
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun info(tag: String = DEFAULT_TAG, msg: () -> String) {
        if (Log.isLoggable(tag, Log.INFO)) Log.i(tag, msg())
    }

    @JvmStatic
    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    @JvmStatic
    fun warn(msg: String) {
        Log.w(DEFAULT_TAG, msg)
    }

    @JvmStatic
    fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    @JvmStatic
    fun verbose(msg: String) {
        Log.v(DEFAULT_TAG, msg)
    }

    fun verbose(tag: String = DEFAULT_TAG, msg: () -> String) {
        if (Log.isLoggable(tag, Log.VERBOSE)) Log.v(tag, msg())
    }

    @JvmStatic
    fun e(tag: String = DEFAULT_TAG, msg: String) {
        Log.e(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, e: Throwable?) {
        // The throwable's message becomes the line text, and Log appends the stack trace after it.
        Log.e(tag, e?.message, e)
    }

    @JvmStatic
    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    @JvmStatic
    fun error(tag: String, e: Throwable?) {
        Log.e(tag, e?.message, e)
    }

    @JvmStatic
    fun printStack(tag: String, e: Throwable?) {
        // Writes the whole stack trace as the message text, at error level.
        Log.e(tag, Log.getStackTraceString(e))
    }

    /** Logs [error] and records it as a non-fatal crash report. */
    @JvmStatic
    fun report(tag: String = DEFAULT_TAG, error: Throwable) {
        Log.e(tag, error.message, error)
        // Runs after the logcat line, so that line is kept even if recording fails. runCatching
        // keeps any Crashlytics failure from escaping to the caller.
        runCatching { FirebaseCrashlytics.getInstance().recordException(error) }
    }
}
