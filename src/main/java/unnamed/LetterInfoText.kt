package unnamed

/** Short labels of personality typings ("INTJ", "5w4", ...), in the given order. */
object LetterInfoText {
    /** The non-blank types of [traits]; null when there are none. */
    fun toLabels(traits: List<PersonalityTrait>?): List<String>? =
        traits?.map { it.personality }?.filter { it.isNotBlank() }?.takeIf { it.isNotEmpty() }

    fun toTypingLabels(traits: List<PersonalityTrait>?): List<String>? = toLabels(traits)

    fun labelsOf(traits: List<PersonalityTrait>?): List<String>? = toLabels(traits)
}
