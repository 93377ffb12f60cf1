package unnamed

/** Reports unexpected states as non-fatal crashes. */
object CRASH_L {

    @JvmStatic
    fun error(tag: String = "Crash", throwable: Throwable) = Logger.report(tag, throwable)
}
