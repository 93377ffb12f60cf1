package unnamed

/**
 * The number this text reads as, or null when it is not one.
 */
fun String.parseNumberOrNull(): Double? = trim().toDoubleOrNull()
