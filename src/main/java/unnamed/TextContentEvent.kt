package unnamed

/**
 * The text of content [contentId] changed to [text]; an empty text means the content was cleared.
 */
data class TextContentEvent(
    val contentId: String,
    val text: String?,
) : BusEvent {
    fun text(): String? = text
}
