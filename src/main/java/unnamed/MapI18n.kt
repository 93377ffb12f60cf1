package unnamed

/** The text of a language-tag -> text map for the current locale, or null. */
fun Map<String, String>.i18n(): String? = localized()
