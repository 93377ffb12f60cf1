package unnamed

/**
 * Builds the editable content of a post from its stored text and functions.
 */
object PostContent {
    fun buildContent(
        content: String,
        functions: List<Any?>?,
        isNewLine: Boolean = true,
        forInput: Boolean = false,
        autoLinkUrls: Boolean = false,
    ): CharSequence = RichText.render(
        content,
        annotations = functions,
        isForMention = forInput,
        isNewLine = isNewLine,
        autoLinkUrls = autoLinkUrls,
    )
}

/**
 * The content an analysis or post is edited with; see [PostContent.buildContent].
 */
fun buildContent(content: String, functions: List<Any?>?, isNewLine: Boolean = true): CharSequence =
    PostContent.buildContent(content, functions, isNewLine)
