package unnamed

/**
 * Logging for the screens that log through AppLog; everything goes to [Logger].
 */
object AppLog {

    @JvmStatic
    fun e(tag: String = Logger.DEFAULT_TAG, throwable: Throwable) = Logger.error(tag, throwable)

    @JvmStatic
    fun e(tag: String = Logger.DEFAULT_TAG, message: String) = Logger.error(tag, message)

    @JvmStatic
    fun i(tag: String, message: String) = Logger.i(tag, message)

    @JvmStatic
    fun error(tag: String, throwable: Throwable) = Logger.error(tag, throwable)

    /** [message] is turned into text only when debug logging is on. */
    @JvmStatic
    fun debug(tag: String, message: Any?) = Logger.debug(tag) { message.toString() }
}
