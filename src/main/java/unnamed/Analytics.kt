/*
 * Every logging path ends in logEvent, which looks up the Firebase instance for the application on
 * each call and logs a thrown error instead of passing it on. The alias getters all return that
 * same instance and ignore their argument. track and logWithProps build a Bundle first, converting
 * each value by its type through putValue.
 */
package unnamed

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Sends the app's events to Firebase Analytics. Event parameters come either as a Bundle filled by
 * the block, or as a map the block returns.
 */
object Analytics {

    /**
     * Looked up on every access and needs AppContext.init to have run, else application() throws.
     */
    @JvmStatic
    val firebaseAnalytics: FirebaseAnalytics
        get() = FirebaseAnalytics.getInstance(AppContext.application())

    /**
     * The argument is ignored; each of these accessors returns the same instance.
     */
    @JvmStatic
    fun of(any: Any?): FirebaseAnalytics = firebaseAnalytics

    @JvmStatic
    fun firebase(any: Any?): FirebaseAnalytics = firebaseAnalytics

    @JvmStatic
    fun get(any: Any?): FirebaseAnalytics = firebaseAnalytics

    @JvmStatic
    fun getInstance(any: Any?): FirebaseAnalytics = firebaseAnalytics

    @JvmStatic
    fun tracker(): FirebaseAnalytics = firebaseAnalytics

    @JvmStatic
    @JvmOverloads
    fun logEvent(name: String, params: Bundle? = null) {
        // Any failure, including a missing application from the getter above, is logged and not
        // thrown to the caller.
        runCatching { firebaseAnalytics.logEvent(name, params) }
            .onFailure { Logger.error("Analytics", it) }
    }

    @JvmStatic
    fun log(name: String) = logEvent(name)

    @JvmStatic
    fun logEvt(name: String) = logEvent(name)

    @JvmStatic
    fun countEvent(name: String) = logEvent(name)

    /** The block fills the event's Bundle; a Map it returns is added to the Bundle too. */
    fun track(name: String, block: Bundle.() -> Any? = {}) {
        val bundle = Bundle()
        // The block may both put values into the bundle and return a map; a result that is not a
        // Map is ignored.
        val result = bundle.block()
        if (result is Map<*, *>) {
            // Keys become strings through toString, so mapOf(1 to 2L) stores key "1" with a long
            // 2.
            result.forEach { (key, value) -> bundle.putValue(key.toString(), value) }
        }
        logEvent(name, bundle)
    }

    fun trackEvent(name: String, block: Bundle.() -> Any? = {}) = track(name, block)

    fun logWithProps(name: String, block: MutableMap<String, Any?>.() -> Unit) {
        // Unlike track, the block only fills the map; nothing it returns is used.
        val props = mutableMapOf<String, Any?>().apply(block)
        val bundle = Bundle()
        props.forEach { (key, value) -> bundle.putValue(key, value) }
        logEvent(name, bundle)
    }

    private fun Bundle.putValue(key: String, value: Any?) {
        // A type not listed, such as a List, is stored as its toString; a Short or Byte too, since
        // a boxed Short matches none of Int, Long, Double or Float.
        when (value) {
            null -> putString(key, null)
            is String -> putString(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Double -> putDouble(key, value)
            is Float -> putFloat(key, value)
            is Boolean -> putBoolean(key, value)
            else -> putString(key, value.toString())
        }
    }
}
