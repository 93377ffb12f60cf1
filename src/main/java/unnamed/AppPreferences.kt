package unnamed

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.tencent.mmkv.MMKV

/**
 * The app's stored values. The key-value calls (getString, putLong, ...) and the stores read and
 * write the default MMKV file that App.onCreate sets up; [deviceStore] is a file of its own that
 * signing out leaves alone. The debug settings (API domain, staging, mocks) are read from the
 * default shared preferences that the tweaks screen writes.
 */
object AppPreferences {

    /** A store as its callers use it: a missing string reads as null, a missing number as 0. */
    class Store(private val kv: MMKV) {
        fun getString(key: String): String? = kv.decodeString(key)

        fun getString(key: String, defValue: String?): String? = kv.decodeString(key, defValue)

        fun putString(key: String, value: String?) = kv.encode(key, value)

        fun getBoolean(key: String, defValue: Boolean = false): Boolean = kv.decodeBool(key, defValue)

        fun putBoolean(key: String, value: Boolean) = kv.encode(key, value)

        fun getInt(key: String, defValue: Int = 0): Int = kv.decodeInt(key, defValue)

        fun putInt(key: String, value: Int) = kv.encode(key, value)

        fun getLong(key: String, defValue: Long = 0L): Long = kv.decodeLong(key, defValue)

        fun putLong(key: String, value: Long) = kv.encode(key, value)

        fun contains(key: String): Boolean = kv.containsKey(key)

        fun remove(key: String) = kv.removeValueForKey(key)
    }

    @get:JvmName("mmkvInstance")
    val mmkv: MMKV
        get() = MMKV.defaultMMKV()

    fun getMmkv(): MMKV = mmkv

    @get:JvmName("defaultStore")
    val store: Store
        get() = Store(mmkv)

    fun store(): Store = store

    fun prefs(): Store = store

    fun get(): Store = store

    fun instance(): Store = store

    fun storage(): Store = store

    fun deviceStore(): Store = Store(MMKV.mmkvWithID("device"))

    fun getString(key: String): String? = store.getString(key)

    fun putString(key: String, value: String?) = store.putString(key, value)

    fun getBoolean(key: String, defValue: Boolean = false): Boolean = store.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) = store.putBoolean(key, value)

    fun getInt(key: String, defValue: Int = 0): Int = store.getInt(key, defValue)

    fun putInt(key: String, value: Int) = store.putInt(key, value)

    fun getLong(key: String, defValue: Long = 0L): Long = store.getLong(key, defValue)

    fun readLong(key: String, defValue: Long = 0L): Long = getLong(key, defValue)

    fun putLong(key: String, value: Long) = store.putLong(key, value)

    fun put(key: String, value: Long) = putLong(key, value)

    fun put(key: String, value: Boolean) = putBoolean(key, value)

    fun remove(key: String) = store.remove(key)

    /* The debug settings, as the Java form of this class reads them. */

    private fun defaults(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppContextProvider.context)

    /** A value that trims to "NULL" counts as unset. */
    private fun nullable(text: String?): String? = text?.takeIf { it.trim() != "NULL" }

    fun getApiDomain(): String? = defaults().getString("api_domain", null)

    fun isApiStaging(): Boolean = defaults().getBoolean("apiIsStaging", false)

    @get:JvmName("apiStaging")
    val isApiStaging: Boolean
        get() = isApiStaging()

    fun getApiBaseUrl(): String = if (isApiStaging()) "https://staging.service.example" else "https://service.example"

    fun getCmsDomain(): String? = defaults().getString("cms_domain", null)

    fun isDebugAd(): Boolean = defaults().getBoolean("debugAD", false)

    @get:JvmName("debugAd")
    val isDebugAd: Boolean
        get() = isDebugAd()

    fun isDisableBlurMaskFilter(): Boolean = defaults().getBoolean("disableBlurMaskFilter", false)

    fun isDisableIrlMarkRead(): Boolean = defaults().getBoolean("disableIRLMarkRead", false)

    /** A missing key gives 0; stored text that is not a number gives 6. */
    fun getFileLogLevel(): Int = defaults().getString("fileLogLevel", "0")?.toIntOrNull() ?: 6

    /** Read once per process. */
    private val debugChatUserIdValue by lazy(LazyThreadSafetyMode.NONE) { nullable(defaults().getString("debugInstantChatUserId", null)) }

    fun getDebugChatUserId(): String? = debugChatUserIdValue

    fun isIgnoreIrlMore(): Boolean = defaults().getBoolean("ignoreIRLMore", false)

    private val adLibDisabledValue by lazy(LazyThreadSafetyMode.NONE) { defaults().getBoolean("isADLibDisabled", false) }

    fun isAdLibDisabled(): Boolean = adLibDisabledValue

    /** Null when the key was never written. */
    fun getMockOnboardingUser(): Boolean? =
        defaults().takeIf { it.contains("mockOnboardingUser") }?.getBoolean("mockOnboardingUser", false)

    fun isMockProUser(): Boolean = defaults().getBoolean("mockIsProUser", false)

    private val soulVideoDisabledValue by lazy(LazyThreadSafetyMode.NONE) { defaults().getBoolean("isSoulVideoDisabled", false) }

    fun isSoulVideoDisabled(): Boolean = soulVideoDisabledValue

    @get:JvmName("soulVideoDisabled")
    val isSoulVideoDisabled: Boolean
        get() = isSoulVideoDisabled()

    /** Days a bubble stays; a missing or unreadable value gives 7. */
    val bubbleRemainderDay: Float by lazy {
        defaults().getString("bubbleRemainderDay", "7")?.toFloatOrNull() ?: 7f
    }

    fun getMockBubbleEntranceUrl(): String? = nullable(defaults().getString("mockBubbleEntranceURL", null))

    fun getMockFeedCountryCode(): String? = defaults().getString("mockFeedCountryCode", "")

    /** "lat,lng", for example "37.5,127.0"; null when unset or without a comma. */
    fun getMockLatLng(): ValuePair<Double, Double>? {
        val text = defaults().getString("mockLatLng", null)
        if (text.isNullOrEmpty() || !text.contains(",")) return null
        val parts = text.split(",")
        return ValuePair(parts[0].toDouble(), parts[1].toDouble())
    }

    fun isRememberGoogleAuth(): Boolean = defaults().getBoolean("rememberGoogleAuth", true)

    fun getShareDomain(): String? = defaults().getString("share_domain", null)

    fun isShowFullError(): Boolean = defaults().getBoolean("showFullError", false)

    fun getWebDevTestUrl(): String? = nullable(defaults().getString("webDevTestUrl", null))
}
