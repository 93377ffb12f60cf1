package unnamed

/**
 * Flags and timestamps kept across launches, in the same store as [Analytics2.getStore].
 */
object AppPrefs {

    @JvmStatic
    val instance: AppPrefs
        get() = this

    fun prefs(): Analytics2.Store = Analytics2.getStore()

    @JvmStatic
    fun getLong(key: String): Long = Analytics2.getStore().getLong(key)

    @JvmStatic
    fun putLong(key: String, value: Long) = Analytics2.getStore().putLong(key, value)

    @JvmStatic
    fun getBoolean(key: String): Boolean = Analytics2.getStore().getBoolean(key)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = Analytics2.getStore().putBoolean(key, value)
}
