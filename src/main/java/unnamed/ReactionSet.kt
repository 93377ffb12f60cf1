package unnamed

/** The reactions shown under a message: emoji reactions ([ReactionOption]) and image reactions. */
data class ReactionSet(val items: List<Any>)

/** A reaction drawn as an image (e.g. a sticker), from its option's url. */
data class ReactionImage(val content: ReactionOption)
