// Stand-in for the Stream Chat SDK's io.getstream.chat.android.models.Member (the SDK is not served).
package io.getstream.chat.android.models

import java.util.Date

data class Member(
    val user: User,
    val createdAt: Date? = null,
    val updatedAt: Date? = null,
    val isInvited: Boolean? = null,
    val inviteAcceptedAt: Date? = null,
    val inviteRejectedAt: Date? = null,
    val shadowBanned: Boolean = false,
    val banned: Boolean = false,
    val channelRole: String? = null,
    val notificationsMuted: Boolean? = null,
    val status: String? = null,
    val extraData: Map<String, Any> = emptyMap()
) {
    val userId: String get() = user.id

    /** The member's role in the channel (its channel role, else the user's role). */
    val role: String get() = channelRole ?: user.role
}
