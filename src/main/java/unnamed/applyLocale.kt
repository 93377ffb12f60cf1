package unnamed

import java.util.Locale

/**
 * The text with its first letter in title case for locale ("weekly" → "Weekly").
 */
fun String.applyLocale(locale: Locale): String = replaceFirstChar { it.titlecase(locale) }
