/*
 * Produces the debug text for a casts cache load, measuring the elapsed time at the moment invoke
 * runs rather than at construction.
 */
package pdb.app.profilebase.listdetail

import android.os.SystemClock

import pdb.app.base.common.Cache

class ProfileCastsCacheLogMessage(private val type: Cache.Type, private val filename:String, private val startTime: Long, private val obj:Any?) : () -> String {
    override fun invoke(): String {
        return "loadFromCache $type [${filename}] cost = ${SystemClock.uptimeMillis() - startTime}, obj = ${obj}"
    }
}
