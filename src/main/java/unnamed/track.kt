package unnamed

import android.os.Bundle

/**
 * Sends an analytics event with the parameters that [block] puts in its bundle.
 */
fun track(name: String, block: Bundle.() -> Any? = {}) = Analytics.track(name, block)
