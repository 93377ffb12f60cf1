package unnamed

/**
 * Which of the user's language lists a language goes in.
 */
enum class LanguageGroup {
    Speaking,
    Learning,
}
