/*
 * Builds a cache-load debug message as a function, measuring elapsed time from startTime only when
 * invoked.
 */
package pdb.app.common

import android.os.SystemClock

import pdb.app.base.common.Cache

private class CacheLoadLog(
    private val type: Cache.Type,
    private val filename: String,
    private val startTime: Long,
    private val obj: Any?
) : () -> String {
    override fun invoke() =
        "loadFromCache $type [$filename] cost = ${
            SystemClock.uptimeMillis() - startTime
        }, obj = $obj"
}
