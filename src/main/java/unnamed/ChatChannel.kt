package unnamed

/** A chat channel, as the chat screen's helpers name it. */
typealias ChatChannel = io.getstream.chat.android.models.Channel
