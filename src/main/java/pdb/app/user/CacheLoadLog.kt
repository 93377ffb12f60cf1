/*
 * Builds a cache-load log message lazily, so the elapsed time is measured when the message is
 * invoked, not when it is created.
 */
package pdb.app.user

import android.os.SystemClock
import pdb.app.base.common.Cache

private class CacheLoadLog<T>(
    private val type: Cache.Type?,
    private val filename: String?,
    private val startTime: Long,
    private val obj: T?,
) : () -> String {
    override fun invoke(): String =
        "loadFromCache $type [$filename] cost = ${SystemClock.uptimeMillis() - startTime}, obj = $obj"
}
