package unnamed

import androidx.appcompat.app.AppCompatDelegate
import java.util.Locale

/** The app's own UI language (chosen in the language picker, kept by AppCompat). */
object LanguageManager {

    /** The chosen app language, or null while the app follows the system. */
    fun currentLocale(): Locale? = AppCompatDelegate.getApplicationLocales()[0]

    /** At start: texts formatted outside resources (dates, numbers) follow the chosen app language too. */
    fun applyLanguage() {
        currentLocale()?.let { Locale.setDefault(it) }
    }

    /** The display name of the language the app shows, in that language. */
    fun currentLanguageName(): String {
        val locale = currentLocale() ?: Locale.getDefault()
        return locale.getDisplayName(locale).replaceFirstChar { it.titlecase(locale) }
    }
}
