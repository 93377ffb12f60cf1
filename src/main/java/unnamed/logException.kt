package unnamed

/**
 * Logs the error; nothing is reported or rethrown.
 */
fun Throwable.logException(tag: String = "PDB") = logError(tag)

@JvmName("logExceptionOf")
fun logException(throwable: Throwable) = throwable.logError()
