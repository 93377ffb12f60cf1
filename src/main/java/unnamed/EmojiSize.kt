package unnamed

import io.getstream.chat.android.models.Message

/** Text size (sp) of a message made only of [emojiCount] emoji: fewer emoji draw larger. */
fun getEmojiSize(emojiCount: Int): Float = when (emojiCount) {
    1 -> 48f
    2 -> 40f
    3 -> 32f
    else -> 16f
}

/** Text size (sp) of [message]: large when it is only a few emoji, else the normal size. */
fun getEmojiSizeForMessage(message: Message): Float = getEmojiSize(message.getFullAllEmojiCount())
