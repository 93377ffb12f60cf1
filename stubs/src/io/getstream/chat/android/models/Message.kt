// Stand-in for the Stream Chat SDK's io.getstream.chat.android.models.Message and its moderation
// details (the SDK is not served).
// The chat helper added getTranslation, which the app's translate action reads.
package io.getstream.chat.android.models

import java.util.Date

/**
 * Keeps a message as an immutable record. channelType and channelId split cid at its first colon,
 * so "messaging:general" gives "messaging" and "general", and a cid with no colon gives "" for
 * both. Translations sit in i18n under keys such as "fr_text".
 */
data class Message(
    val id: String = "",
    val cid: String = "",
    val text: String = "",
    val html: String = "",
    val parentId: String? = null,
    val command: String? = null,
    val attachments: List<Attachment> = emptyList(),
    val mentionedUsersIds: List<String> = emptyList(),
    val mentionedUsers: List<User> = emptyList(),
    val replyCount: Int = 0,
    val reactionCounts: Map<String, Int> = emptyMap(),
    val reactionScores: Map<String, Int> = emptyMap(),
    val syncStatus: SyncStatus = SyncStatus.COMPLETED,
    val type: String = "",
    val latestReactions: List<Reaction> = emptyList(),
    val ownReactions: List<Reaction> = emptyList(),
    val createdAt: Date? = null,
    val updatedAt: Date? = null,
    val deletedAt: Date? = null,
    val updatedLocallyAt: Date? = null,
    val createdLocallyAt: Date? = null,
    val user: User = User(),
    val extraData: Map<String, Any> = emptyMap(),
    val silent: Boolean = false,
    val shadowed: Boolean = false,
    val i18n: Map<String, String> = emptyMap(),
    val showInChannel: Boolean = false,
    val replyTo: Message? = null,
    val replyMessageId: String? = null,
    val pinned: Boolean = false,
    val pinnedAt: Date? = null,
    val pinnedBy: User? = null,
    val threadParticipants: List<User> = emptyList(),
    val skipPushNotification: Boolean = false,
    val skipEnrichUrl: Boolean = false,
    val moderationDetails: MessageModerationDetails? = null
) {
    val channelType: String get() = cid.substringBefore(':', "")
    val channelId: String get() = cid.substringAfter(':', "")

    /** The text translated into [language], or "" when the message has no such translation. */
    fun getTranslation(language: String): String = i18n["${language}_text"].orEmpty()
}

data class MessageModerationDetails(
    val originalText: String,
    val action: MessageModerationAction,
    val errorMessage: String
)

data class MessageModerationAction(val rawValue: String) {
    companion object {
        val bounce = MessageModerationAction("MESSAGE_RESPONSE_ACTION_BOUNCE")
        val flag = MessageModerationAction("MESSAGE_RESPONSE_ACTION_FLAG")
        val block = MessageModerationAction("MESSAGE_RESPONSE_ACTION_BLOCK")

        /**
         * An unknown raw value yields a new action, and it equals any other action with the same
         * text, because equality is by rawValue.
         */
        fun fromRawValue(rawValue: String): MessageModerationAction =
            listOf(bounce, flag, block).firstOrNull { it.rawValue == rawValue } ?: MessageModerationAction(rawValue)
    }
}

enum class SyncStatus(val status: Int) {
    LOCAL_ONLY(-1),
    SYNC_NEEDED(0),
    COMPLETED(1),
    FAILED_PERMANENTLY(2),
    IN_PROGRESS(3),
    AWAITING_ATTACHMENTS(4);

    companion object {
        fun fromInt(status: Int): SyncStatus? = entries.firstOrNull { it.status == status }
    }
}

data class TypingEvent(val channelId: String, val users: List<User>)

data class PushMessage(
    val channelId: String,
    val messageId: String,
    val channelType: String,
    val getstream: Map<String, Any?> = emptyMap(),
    val extraData: Map<String, Any?> = emptyMap(),
    val metadata: Map<String, Any?> = emptyMap()
)
