package unnamed

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import java.util.Locale

/**
 * The app's UI language: the languages its resources are translated into, and switching to one.
 */
object Appearance {

    /** English (the default resources) first, then every other locale the resources hold. */
    val languages: List<LanguageOption>
        get() {
            val tags = listOf("en") + AppContext.get().assets.locales.filter { it.isNotEmpty() }
            return tags.map { Locale.forLanguageTag(it) }
                .distinctBy { it.toLanguageTag().lowercase(Locale.ROOT) }
                .map { locale ->
                    val name = locale.getDisplayName(locale).replaceFirstChar { it.titlecase(locale) }
                    LanguageOption(locale.toLanguageTag().lowercase(Locale.ROOT), name)
                }
        }

    /** Switches the app's UI to the language [code]; activities are recreated by AppCompat. */
    fun applyLanguage(code: String) {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(code))
    }
}
