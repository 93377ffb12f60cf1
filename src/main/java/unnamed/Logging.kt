package unnamed

/**
 * The log used by the chat and JSON code: lines that validator lets through go to logger (logcat
 * by default).
 */
object Logging {

    fun interface Validator {
        fun isLoggable(priority: LogPriority, tag: String): Boolean
    }

    /** Lets everything from INFO up through. */
    @Volatile
    var validator: Validator = Validator { priority, _ -> priority.level >= LogPriority.INFO.level }

    @Volatile
    var logger: LogTree = AndroidLogTree()
}

typealias LogManager = Logging
