package unnamed

/**
 * Where log lines are written.
 */
interface LogTree {
    fun log(priority: LogPriority, tag: String, message: String, throwable: Throwable? = null)
}
