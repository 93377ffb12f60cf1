package unnamed

/**
 * The fortune shown on the result page, with the user's like or dislike of it.
 */
data class AnswerState(
    val id: String,
    val motion: String,
    val hint: String,
    val expanded: Boolean,
    val word: String?,
    val conclusion: String?,
    val deep: String?,
    val liked: Boolean,
    val disliked: Boolean,
)
