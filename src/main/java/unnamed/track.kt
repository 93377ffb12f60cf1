package unnamed

import android.os.Bundle

/**
 * Sends an analytics event; block fills its Bundle.
 */
fun track(name: String, block: Bundle.() -> Any? = {}) = Analytics.track(name, block)
