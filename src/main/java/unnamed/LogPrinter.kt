/*
 * Writes each log entry as one line to standard output, or to standard error for ERROR and ASSERT.
 * The line holds a timestamp, the thread name and id, the priority label and the tag, followed by
 * the throwable's stack trace when one is given.
 */
package unnamed

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

open class LogPrinter(
    val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss''SSS", Locale.ENGLISH),
    val now: () -> Long = { System.currentTimeMillis() }
) : LogTree {

    override fun log(priority: LogPriority, tag: String, message: String, t: Throwable?) {
        // DateFormat is not thread-safe, so formatting locks the shared instance; the injectable
        // now clock supplies the time.
        val time: String? = synchronized(dateFormat) { dateFormat.format(now()) }
        val thread = Thread.currentThread()
        val threadInfo = thread.name.toString() + ":" + thread.id

        @Suppress("NAME_SHADOWING") val message = StringBuilder("$time ($threadInfo) [${priority.label}/$tag]: $message")

        t?.let {
            message.append("\n")
                .append(stackTrace(it))
        }

        val str = message.toString()

        if (priority == LogPriority.ERROR || priority == LogPriority.ASSERT)
            System.err.println(str) else
            println(str)
    }
}
