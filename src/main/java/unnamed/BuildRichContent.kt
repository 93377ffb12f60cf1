package unnamed

/**
 * The shown text of a comment from its stored [content] and [mentions]; [avatarWidth] is the room
 * the mention avatars take.
 */
fun buildRichContent(content: String?, mentions: Any? = null, avatarWidth: Int = 0): CharSequence =
    RichText.render(content.orEmpty(), annotations = mentions)
