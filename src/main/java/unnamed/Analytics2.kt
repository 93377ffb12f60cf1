/*
 * Serves two roles: event calls forwarded to Analytics, and Store, a thin reader and writer over
 * the private preferences file app_store. Every companion accessor builds a fresh Store over that
 * same file, so they all see the same data. Writes use apply, which updates the in-memory values
 * at once and saves to disk in the background.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle

/**
 * Events (sent through [Analytics]) and the app's small key-value store that keeps flags and
 * timestamps across launches.
 */
class Analytics2 private constructor() {

    fun store(): Store = getStore()

    /** The key-value store; reads and writes go straight to the app's preferences file. */
    class Store internal constructor(private val prefs: SharedPreferences) {

        // A missing key reads as null here; getLong, getInt and getBoolean fall back to 0, 0 and
        // false unless given a default.
        fun getString(key: String): String? = prefs.getString(key, null)

        fun getString(key: String, default: String?): String? = prefs.getString(key, default)

        // SharedPreferences treats a null value as removing the key.
        fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

        fun getLong(key: String, default: Long = 0L): Long = prefs.getLong(key, default)

        // A key must be read with the type it was written with; getInt on a key stored by putLong
        // throws a ClassCastException.
        fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

        fun getInt(key: String, default: Int = 0): Int = prefs.getInt(key, default)

        fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

        fun getBoolean(key: String, default: Boolean = false): Boolean = prefs.getBoolean(key, default)

        fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

        fun contains(key: String): Boolean = prefs.contains(key)

        fun remove(key: String) = prefs.edit().remove(key).apply()

        // Clears every key in the app_store file, whoever wrote it.
        fun clearAll() = prefs.edit().clear().apply()
    }

    companion object {

        /**
         * An instance for callers that want one; store() on it returns a new Store just as
         * getStore does.
         */
        @JvmField
        val shared = Analytics2()

        /**
         * Reads the application through AppContext, so it throws before AppContext.init has run.
         */
        @JvmStatic
        fun getStore(): Store =
            Store(AppContext.application().getSharedPreferences("app_store", Context.MODE_PRIVATE))

        @JvmStatic
        fun storage(): Store = getStore()

        @JvmStatic
        fun prefs(): Store = getStore()

        @JvmStatic
        fun preferences(): Store = getStore()

        @JvmStatic
        fun getDefault(): Store = getStore()

        /**
         * These shortcuts use the Store defaults: 0 for a missing long, false for a missing flag.
         */
        @JvmStatic
        fun getLong(key: String): Long = getStore().getLong(key)

        @JvmStatic
        fun putLong(key: String, value: Long) = getStore().putLong(key, value)

        @JvmStatic
        fun put(key: String, value: Long) = getStore().putLong(key, value)

        @JvmStatic
        fun getBoolean(key: String): Boolean = getStore().getBoolean(key)

        @JvmStatic
        fun getFlag(key: String): Boolean = getStore().getBoolean(key)

        /**
         * The only flag shortcut where the caller chooses the value for a missing key.
         */
        @JvmStatic
        fun isFlagSet(key: String, default: Boolean): Boolean = getStore().getBoolean(key, default)

        /**
         * Event calls only forward to Analytics, which catches and logs failures.
         */
        @JvmStatic
        @JvmOverloads
        fun logEvent(name: String, params: Bundle? = null) = Analytics.logEvent(name, params)

        @JvmStatic
        fun log(name: String) = Analytics.logEvent(name)

        fun track(name: String, block: Bundle.() -> Any? = {}) = Analytics.track(name, block)

        fun trackEvent(name: String, block: Bundle.() -> Any? = {}) = Analytics.track(name, block)

        fun logWithProps(name: String, block: MutableMap<String, Any?>.() -> Unit) = Analytics.logWithProps(name, block)
    }
}
