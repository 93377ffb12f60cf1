package unnamed

import io.getstream.chat.android.models.Message

/** A reaction a user can put on a chat message, or one shown under a message with its count. */
data class ReactionOption(
    val type: String,
    val url: String = "",
    val count: Int = 0,
    val isOwn: Boolean = false,
    val shouldAnimate: Boolean = false,
) {
    val id: String get() = type
    val tag: String get() = type
    val image: String? get() = url.ifEmpty { null }
    val defaultImage: String get() = EMOJI[type] ?: type

    companion object {
        private val EMOJI = linkedMapOf(
            "like" to "👍", "love" to "❤️", "haha" to "😂", "wow" to "😮", "sad" to "😢", "angry" to "😡",
        )

        /** The reactions offered in a message's action menu. */
        fun defaultReactions(): List<ReactionOption> = EMOJI.keys.map { ReactionOption(it) }
    }
}

typealias ReactionType = ReactionOption

/**
 * The reactions shown under [message], one per type, most used first. A type the current user
 * sent since [latestEmojiTs] ([latestEmoji]: message id to type) animates once; [reactionUserMap]
 * (message id to the types the user reacted with that the server has not echoed yet) counts too.
 */
fun buildReactionItems(
    message: Message,
    latestEmoji: Map<String, String>,
    latestEmojiTs: Long,
    reactionUserMap: Map<String, Set<String>>,
): List<ReactionOption> {
    if (message.isDeleted()) return emptyList()
    val ownTypes = message.ownReactions.map { it.type }.toSet()
    val urls = (message.latestReactions + message.ownReactions)
        .associate { it.type to (it.extraData["url"] as? String) }
    val animate = latestEmoji[message.id]?.takeIf { System.currentTimeMillis() - latestEmojiTs < 3_000L }
    val pending = reactionUserMap[message.id].orEmpty()
    return message.reactionCounts.entries
        .filter { it.value > 0 }
        .sortedByDescending { it.value }
        .map { (type, count) ->
            ReactionOption(
                type = type,
                url = urls[type].orEmpty(),
                count = count,
                isOwn = type in ownTypes || type in pending,
                shouldAnimate = type == animate,
            )
        }
}
