package unnamed

/**
 * The parts between the separators, trimmed.
 */
fun String.splitBy(separator: String): List<String> = split(separator).map { it.trim() }
