package unnamed

/**
 * Console printer whose lines carry the build environment.
 */
class EnvLogPrinter(private val environment: String) : LogPrinter() {

    override fun log(priority: LogPriority, tag: String, message: String, t: Throwable?) {
        super.log(priority, tag, "[$environment] $message", t)
    }

    fun debug(tag: String = "Env", msg: () -> String) {
        log(LogPriority.DEBUG, tag, msg(), null)
    }
}
