package unnamed

/**
 * Logs the error under tag; nothing is reported or rethrown.
 */
fun Throwable.logError(tag: String = "PDB") {
    Logger3.error(tag, this)
}

@JvmName("logErrorOf")
fun logError(throwable: Throwable, tag: String = "PDB") = throwable.logError(tag)
