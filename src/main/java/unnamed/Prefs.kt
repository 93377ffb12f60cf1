package unnamed

/**
 * Flags and counters of the Connect feed (guides shown, likes counted, mute), kept in the app's
 * key-value store.
 */
object Prefs {
    private val store: MmkvStore.Store
        get() = MmkvStore.defaultMmkv()

    fun getBoolean(key: String, default: Boolean = false): Boolean = store.decodeBool(key, default)

    fun putBoolean(key: String, value: Boolean) = store.encode(key, value)

    fun getInt(key: String, default: Int = 0): Int = store.decodeInt(key, default)

    fun putInt(key: String, value: Int) = store.encode(key, value)

    /** One-time tips: true when [key] was shown before; the first call records it as shown. */
    fun hasShown(key: String): Boolean {
        val shown = getBoolean(key)
        if (!shown) {
            putBoolean(key, true)
        }
        return shown
    }

    fun shownBefore(key: String): Boolean = hasShown(key)
}
