package unnamed

import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.client.api.models.QueryChannelsRequest
import io.getstream.chat.android.models.Filters
import pdb.app.common.UserContext

/**
 * Whether [userId] is a friend of the signed-in user: the chat server holds a friend channel with
 * both of them as members.
 */
suspend fun UserContext.Companion.isFriend(userId: String?): Boolean {
    if (userId.isNullOrEmpty()) return false
    val me = getCurrentUserId()
    val filter = Filters.and(
        Filters.eq("chatType", "friend"),
        Filters.`in`("members", listOf(me)),
        Filters.`in`("members", listOf(userId)),
    )
    val result = ChatClient.instance().queryChannels(QueryChannelsRequest(filter = filter, limit = 1)).await()
    return result.getOrNull()?.isNotEmpty() == true
}
