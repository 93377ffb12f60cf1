package unnamed

import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.models.FilterObject
import io.getstream.chat.android.models.Filters

/** The 1:1 chats of the user with this id. */
fun String.toChannelFilter(): FilterObject = Filters.and(
    Filters.`in`("members", listOf<Any>(this)),
    Filters.eq("type", "messaging"),
)

/** The signed-in user's channels with a member whose name starts with [keyword]. */
fun loadFilter(keyword: String): FilterObject {
    val me = ChatClient.instance().getCurrentUser()?.id.orEmpty()
    return Filters.and(
        Filters.`in`("members", listOf<Any>(me)),
        Filters.autocomplete("member.user.name", keyword),
    )
}
