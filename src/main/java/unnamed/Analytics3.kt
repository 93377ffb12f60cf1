/*
 * Forwards a few event-logging names to Analytics, which does the work and catches failures.
 */
package unnamed

import android.os.Bundle

object Analytics3 {

    @JvmStatic
    @JvmOverloads
    fun logEvent(name: String, params: Bundle? = null) = Analytics.logEvent(name, params)

    @JvmStatic
    fun logEvt(name: String) = Analytics.logEvent(name)

    @JvmStatic
    fun countEvent(name: String) = Analytics.logEvent(name)

    fun track(name: String, block: Bundle.() -> Any? = {}) = Analytics.track(name, block)
}
