/*
 * Lazily builds a debug message describing one cache read and the object parsed from it.
 */
package pdb.app.search.result

import android.os.SystemClock
import pdb.app.base.common.Cache

/**
 * 加载日志
 */
class CacheLoadLog(
    private val type: Cache.Type,
    private val filename: String,
    private val startTime: Long,
    private val obj: Any?,
) : () -> String {
    override fun invoke(): String {
        // Elapsed time is taken when the message is invoked, not when it is constructed.
        val cost = SystemClock.uptimeMillis() - startTime
        return "loadFromCache $type [$filename]" +
            " cost = $cost, obj = $obj"
    }
}
