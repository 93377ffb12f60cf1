package unnamed

/**
 * How important a log line is, from VERBOSE to ASSERT; label is its one-letter tag.
 */
enum class LogPriority(val level: Int, val label: String) {
    VERBOSE(2, "V"),
    DEBUG(3, "D"),
    INFO(4, "I"),
    WARN(5, "W"),
    ERROR(6, "E"),
    ASSERT(7, "A"),
}
