package unnamed

import com.tencent.mmkv.MMKV

/**
 * The app's default MMKV store, for flags kept per user across launches.
 */
object KeyValueStore {

    @JvmStatic
    fun mmkv(): MMKV = MMKV.defaultMMKV()

    @JvmStatic
    fun getBoolean(key: String): Boolean = mmkv().decodeBool(key, false)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        mmkv().encode(key, value)
    }
}
