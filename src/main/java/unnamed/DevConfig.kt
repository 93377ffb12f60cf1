package unnamed

import androidx.preference.PreferenceManager

/**
 * Developer settings kept in the default preferences (set from the tweaks screen).
 */
object DevConfig {
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(AppContext.get())

    /** True while the app talks to the staging hosts (`apiIsStaging`). */
    val isApiStaging: Boolean
        get() = prefs.getBoolean("apiIsStaging", false)

    /** A web page to open for testing (`web_dev_test_url`), or null when none is set. */
    fun getWebDevTestUrl(): String? = prefs.getString("web_dev_test_url", null)?.takeIf { it.isNotBlank() }
}
