package unnamed

import java.util.ArrayDeque

/**
 * Keeps the most recent log lines in memory, so they can be attached to a report.
 */
class LogCollector(private val capacity: Int = 500) : LogPrinter() {
    private val lines = ArrayDeque<String>(capacity)

    override fun log(priority: LogPriority, tag: String, message: String, t: Throwable?) {
        val line = "${synchronized(dateFormat) { dateFormat.format(now()) }} [${priority.label}/$tag]: $message" +
            (t?.let { "\n" + it.stackTraceToString() } ?: "")
        synchronized(lines) {
            if (lines.size >= capacity) lines.removeFirst()
            lines.addLast(line)
        }
    }

    fun lines(): List<String> = synchronized(lines) { lines.toList() }
}
