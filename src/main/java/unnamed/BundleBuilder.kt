/*
 * Builds a Bundle of analytics parameters through chained put calls, choosing the typed putter
 * from each value's runtime type.
 */
package unnamed

import android.os.Bundle

/**
 * Collects analytics parameters into a [Bundle].
 */
class BundleBuilder {
    private val bundle = Bundle()

    fun put(key: String, value: Any?): BundleBuilder = apply {
        // Other types, such as lists, are stored as their toString text.
        when (value) {
            null -> bundle.putString(key, null)
            is String -> bundle.putString(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Double -> bundle.putDouble(key, value)
            is Float -> bundle.putFloat(key, value)
            is Boolean -> bundle.putBoolean(key, value)
            else -> bundle.putString(key, value.toString())
        }
    }

    /**
     * Returns a copy, so later puts leave a bundle already handed out unchanged.
     */
    fun build(): Bundle = Bundle(bundle)
}
