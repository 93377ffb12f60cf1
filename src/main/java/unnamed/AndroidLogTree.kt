/*
 * Sends each log call to Android's Log.println: the LogPriority becomes the platform constant, the
 * tag is cut to maxTagLength only if supportsLongTags returns false, and the message gets the
 * current thread's name and id in front and any throwable's stack trace on a new line.
 */
package unnamed

import android.util.Log
import androidx.annotation.IntRange

class AndroidLogTree(private val maxTagLength: Int = 23) : LogTree {
  override fun log(priority: LogPriority, tag: String, message: String, throwable: Throwable?) {
    val priorityInt = toAndroidPriority(priority)
    val connectedTag = if (tag.length > maxTagLength && !supportsLongTags()) {
      tag.substring(0, maxTagLength)
    } else {
      tag
    }
    val thread = Thread.currentThread()
    // For example, thread main with id 1 and message hi gives (main:1) hi.
    val msg = "(${thread.name}:${thread.id}) $message" + (throwable?.let { "\n${it.stackTraceToString()}" }
      ?: "")
    Log.println(priorityInt, connectedTag, msg)
  }

  // Tags are only truncated when long tags are not supported.
  fun supportsLongTags(): Boolean {
    return true
  }

  @IntRange(from = 2, to = 7)
  fun toAndroidPriority(priority: LogPriority) =
    when (priority) {
      LogPriority.VERBOSE -> Log.VERBOSE
      LogPriority.DEBUG -> Log.DEBUG
      LogPriority.INFO -> Log.INFO
      LogPriority.WARN -> Log.WARN
      LogPriority.ERROR -> Log.ERROR
      LogPriority.ASSERT -> Log.ASSERT
    }

  companion object
}
