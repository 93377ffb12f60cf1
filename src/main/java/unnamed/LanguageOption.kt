package unnamed

/** An app UI language: its language [code] ("en", "zh-TW", ...) and its name in that language. */
data class LanguageOption(val code: String, val displayName: String)
