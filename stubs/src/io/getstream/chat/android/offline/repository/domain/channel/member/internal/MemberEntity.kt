// Stand-in for the Stream Chat SDK offline plugin's stored member row
// (io.getstream.chat.android.offline.repository.domain.channel.member.internal.MemberEntity; the SDK
// is not served).
package io.getstream.chat.android.offline.repository.domain.channel.member.internal

import java.util.Date

data class MemberEntity(
    val userId: String,
    val role: String = "",
    val createdAt: Date? = null,
    val updatedAt: Date? = null,
    val isInvited: Boolean = false,
    val inviteAcceptedAt: Date? = null,
    val inviteRejectedAt: Date? = null,
    val shadowBanned: Boolean = false,
    val banned: Boolean = false,
    val channelRole: String? = null,
    val notificationsMuted: Boolean? = null,
    val status: String? = null
) {
    /** Whether the member was invited (the name the mappers use). */
    val invited: Boolean get() = isInvited

    constructor(
        userId: String,
        createdAt: Date?,
        updatedAt: Date?,
        invited: Boolean,
        inviteAcceptedAt: Date?,
        inviteRejectedAt: Date?,
        shadowBanned: Boolean,
        banned: Boolean,
        channelRole: String?,
        notificationsMuted: Boolean?,
        status: String?
    ) : this(userId, "", createdAt, updatedAt, invited, inviteAcceptedAt, inviteRejectedAt, shadowBanned, banned, channelRole, notificationsMuted, status)
}
