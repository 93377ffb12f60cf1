/*
 * Every log call, whatever its name or overload, goes through emit. emit resolves the message and
 * the throwable into one text and one optional error, then hands them to each added printer, or to
 * logcat while none is added. No priority filtering happens here. notice, log and logMessage log
 * at INFO; errorMsg, errorLog, logError and logException log at ERROR.
 */
package unnamed

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's log. Every entry goes to the printers added at start (App.onCreate adds the console
 * printer and the collector), or to logcat while none is added. The message may be any value
 * (its text is used), a lambda (called only then), or a throwable.
 */
object AppLogger {

    const val TAG = "PDB"

    /**
     * Copy-on-write, so a printer can be added from any thread while emit is iterating on another.
     */
    private val printers = CopyOnWriteArrayList<LogTree>()

    @JvmStatic
    val logger: AppLogger
        get() = this

    @JvmStatic
    val instance: AppLogger
        get() = this

    @JvmStatic
    fun addPrinter(printer: LogTree) {
        printers += printer
    }

    private fun emit(priority: LogPriority, tag: String, message: Any?, throwable: Throwable?) {
        // An explicit throwable wins; otherwise a Throwable passed as the message becomes the
        // error. So error("T", ex) and error("T", null, ex) both give printers ex, and error("T",
        // "failed", ex) gives the text "failed" with ex.
        val error = throwable ?: message as? Throwable
        // A null message takes the error's message, or "" when there is neither. A lambda is
        // invoked here on every call, whatever the priority.
        val text = when (message) {
            null -> error?.message.orEmpty()
            is Throwable -> message.message.orEmpty()
            is Function0<*> -> message().toString()
            else -> message.toString()
        }
        if (printers.isEmpty()) {
            // Any priority not listed here, ERROR included, prints at Log.ERROR.
            val level = when (priority) {
                LogPriority.VERBOSE -> Log.VERBOSE
                LogPriority.DEBUG -> Log.DEBUG
                LogPriority.INFO -> Log.INFO
                LogPriority.WARN -> Log.WARN
                else -> Log.ERROR
            }
            // The stack trace is appended only for logcat; printers get the text and the error
            // separately.
            Log.println(level, tag, if (error != null) text + "\n" + Log.getStackTraceString(error) else text)
        } else {
            printers.forEach { it.log(priority, tag, text, error) }
        }
    }

    @JvmStatic
    fun verbose(tag: String = TAG, msg: Any? = null) = emit(LogPriority.VERBOSE, tag, msg, null)

    fun verbose(tag: String = TAG, msg: () -> Any?) = emit(LogPriority.VERBOSE, tag, msg, null)

    @JvmStatic
    fun v(tag: String = TAG, msg: Any? = null) = emit(LogPriority.VERBOSE, tag, msg, null)

    @JvmStatic
    fun debug(tag: String = TAG, msg: Any? = null) = emit(LogPriority.DEBUG, tag, msg, null)

    fun debug(tag: String = TAG, msg: () -> Any?) = emit(LogPriority.DEBUG, tag, msg, null)

    @JvmStatic
    fun d(tag: String = TAG, msg: Any? = null) = emit(LogPriority.DEBUG, tag, msg, null)

    fun d(tag: String = TAG, msg: () -> Any?) = emit(LogPriority.DEBUG, tag, msg, null)

    @JvmStatic
    fun info(tag: String = TAG, msg: Any? = null) = emit(LogPriority.INFO, tag, msg, null)

    fun info(tag: String = TAG, msg: () -> Any?) = emit(LogPriority.INFO, tag, msg, null)

    @JvmStatic
    fun i(tag: String = TAG, msg: Any? = null) = emit(LogPriority.INFO, tag, msg, null)

    fun i(tag: String = TAG, msg: () -> Any?) = emit(LogPriority.INFO, tag, msg, null)

    @JvmStatic
    fun notice(tag: String = TAG, msg: Any? = null) = emit(LogPriority.INFO, tag, msg, null)

    @JvmStatic
    fun log(tag: String = TAG, message: Any? = null) = emit(LogPriority.INFO, tag, message, null)

    fun log(tag: String = TAG, message: () -> Any?) = emit(LogPriority.INFO, tag, message, null)

    @JvmStatic
    fun logMessage(tag: String = TAG, message: Any? = null) = emit(LogPriority.INFO, tag, message, null)

    @JvmStatic
    fun warn(tag: String = TAG, msg: Any? = null) = emit(LogPriority.WARN, tag, msg, null)

    @JvmStatic
    fun w(tag: String = TAG, msg: Any? = null) = emit(LogPriority.WARN, tag, msg, null)

    @JvmStatic
    fun error(tag: String = TAG, message: Any? = null, throwable: Throwable? = null) =
        emit(LogPriority.ERROR, tag, message, throwable)

    @JvmStatic
    fun e(tag: String = TAG, msg: Any? = null, throwable: Throwable? = null) =
        emit(LogPriority.ERROR, tag, msg, throwable)

    @JvmStatic
    fun errorMsg(tag: String = TAG, msg: Any? = null) = emit(LogPriority.ERROR, tag, msg, null)

    /**
     * The throwable is passed as the message, so it supplies both the text and the error; a null
     * throwable logs an empty line.
     */
    @JvmStatic
    fun errorLog(tag: String = TAG, throwable: Throwable? = null) = emit(LogPriority.ERROR, tag, throwable, null)

    /**
     * A value that is not a Throwable is logged as plain text with no error attached.
     */
    @JvmStatic
    fun logError(tag: String = TAG, throwable: Any? = null) = emit(LogPriority.ERROR, tag, throwable, null)

    @JvmStatic
    fun logException(tag: String = TAG, throwable: Throwable? = null) = emit(LogPriority.ERROR, tag, throwable, null)

    /** Logs [throwable] and records it as a non-fatal crash report. */
    @JvmStatic
    fun report(tag: String = TAG, throwable: Throwable) {
        emit(LogPriority.ERROR, tag, throwable, null)
        // Exceptions from Crashlytics are swallowed, so reporting never throws into the caller;
        // the entry has already been logged above.
        runCatching { FirebaseCrashlytics.getInstance().recordException(throwable) }
    }

    @JvmStatic
    fun recordError(tag: String = TAG, throwable: Throwable) = report(tag, throwable)

    /** Logs [message] as an error and reports it (with [throwable], or as a new exception). */
    @JvmStatic
    fun reportError(message: String, throwable: Throwable? = null) =
        report(TAG, throwable ?: RuntimeException(message))
}
