package unnamed

/** Logs [msg] at info level under [tag]. */
fun logI(tag: String, msg: String) = AppLogger.i(tag, msg)

/** Logs the message [msg] builds at info level under [tag]. */
fun logA(tag: String, msg: () -> Any?) = AppLogger.i(tag, msg)
