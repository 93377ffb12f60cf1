package unnamed

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's small key-value store for cached screen values (counts, image urls), kept in shared
 * preferences.
 */
object MmkvStore {

    /** A key-value file: ints and strings read back with a default, or written. */
    class Store(private val prefs: SharedPreferences) {
        fun decodeInt(key: String, default: Int = 0): Int = prefs.getInt(key, default)

        fun decodeString(key: String): String? = prefs.getString(key, null)

        fun decodeBool(key: String, default: Boolean = false): Boolean = prefs.getBoolean(key, default)

        fun encode(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

        fun encode(key: String, value: String?) = prefs.edit().putString(key, value).apply()

        fun encode(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    }

    private val store by lazy { Store(appContext().getSharedPreferences("default_kv", Context.MODE_PRIVATE)) }

    fun defaultMmkv(): Store = store
}

/**
 * The default key-value store; see [MmkvStore].
 */
object MmkvProvider {
    fun instance(): MmkvStore.Store = MmkvStore.defaultMmkv()
}
