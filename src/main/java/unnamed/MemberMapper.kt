/*
 * Maps a channel member to its stored entity and back, field by field; the entity keeps only the
 * user's id, so reading one back needs a suspend lookup to rebuild the full user.
 */
package unnamed

import io.getstream.chat.android.models.Member
import io.getstream.chat.android.models.User
import io.getstream.chat.android.offline.repository.domain.channel.member.internal.MemberEntity

/**
 * A null invite flag is stored as false, so a round trip never restores null.
 */
public fun Member.toMemberEntity(): MemberEntity =
    MemberEntity(
        userId = userId,
        createdAt = createdAt,
        updatedAt = updatedAt,
        invited = isInvited ?: false,
        inviteAcceptedAt = inviteAcceptedAt,
        inviteRejectedAt = inviteRejectedAt,
        shadowBanned = shadowBanned,
        banned = banned,
        channelRole = channelRole,
        notificationsMuted = notificationsMuted,
        status = status,
    )

/**
 * Awaits getUser for the stored id before building the member, so any exception it throws surfaces
 * from this call.
 */
public suspend fun MemberEntity.toMember(getUser: suspend (userId: String) -> User): Member = getUser(userId).let { user ->
    Member(
        user = user,
        createdAt = createdAt,
        updatedAt = updatedAt,
        isInvited = invited,
        inviteAcceptedAt = inviteAcceptedAt,
        inviteRejectedAt = inviteRejectedAt,
        shadowBanned = shadowBanned,
        banned = banned,
        channelRole = channelRole,
        notificationsMuted = notificationsMuted,
        status = status,
    )
}
