package unnamed

import java.util.Locale

/**
 * The entry of a language-tag -> text map for the current locale: the full tag first (zh-TW),
 * then the bare language (zh); null when neither is there.
 */
fun Map<String, String>.localized(): String? {
    val locale = Locale.getDefault()
    return this[locale.toLanguageTag()]
        ?: this["${locale.language}_${locale.country}"]
        ?: this[locale.language]
}
