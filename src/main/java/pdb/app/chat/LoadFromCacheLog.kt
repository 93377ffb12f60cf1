/*
 * Builds a cache load debug message on demand. The cost is measured when the message is invoked,
 * so it runs up to the moment the log is formatted.
 */
package pdb.app.chat

import android.os.SystemClock
import pdb.app.base.common.Cache

class LoadFromCacheLog(
    private val type: Cache.Type, private val filename: String, private val startTime: Long, private val obj: Any?
) : () -> String {
    override fun invoke(): String {
        val cost = SystemClock.uptimeMillis() - startTime
        return "loadFromCache $type [$filename] cost = $cost, obj = $obj"
    }
}
