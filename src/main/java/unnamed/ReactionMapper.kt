/*
 * Converts chat reactions to and from the stored ReactionData form. Storing keeps only the user
 * id, taken from fetchUserId. Loading resolves the full user again through the supplied suspend
 * lookup, which may yield null, and copies the extra data into a mutable map.
 */
package unnamed

import io.getstream.chat.android.models.Reaction
import io.getstream.chat.android.models.User

internal fun Reaction.toEntity(): ReactionData {
    return ReactionData(
        messageId = messageId,
        userId = fetchUserId(),
        type = type,
        score = score,
        createdAt = createdAt,
        createdLocallyAt = createdLocallyAt,
        updatedAt = updatedAt,
        deletedAt = deletedAt,
        enforceUnique = enforceUnique,
        extraData = extraData,
        syncStatus = syncStatus,
    )
}

/**
 * The stored user id is kept on the reaction even when fetchUser returns null.
 */
internal suspend fun toReaction(entity: ReactionData, fetchUser: suspend (String) -> User?): Reaction {
    with(entity) {
        return Reaction(
            messageId = messageId,
            type = type,
            score = score,
            user = fetchUser(userId),
            userId = userId,
            createdAt = createdAt,
            createdLocallyAt = createdLocallyAt,
            updatedAt = updatedAt,
            deletedAt = deletedAt,
            syncStatus = syncStatus,
            extraData = MapUtil.toMutableMap(extraData),
            enforceUnique = enforceUnique,
        )
    }
}
