package unnamed

import io.getstream.chat.android.models.FilterObject
import io.getstream.chat.android.models.Filters

/**
 * The chat channels of [userId]: messaging channels that have the user as a member.
 */
fun channelListFilter(userId: String): FilterObject = Filters.and(
    Filters.eq("type", "messaging"),
    Filters.`in`("members", listOf(userId)),
)
