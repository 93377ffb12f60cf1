package unnamed

import pdb.app.im.api.ChatInfoData
import pdb.app.network.ResultCursor

/** The user's current instant chat from a list answer, or null when there is none. */
fun ResultCursor<List<ChatInfoData>>.extractChatInfo(): ChatInfoData? =
    if (error.code.isEmpty()) data.result?.firstOrNull() else null

fun ResultCursor<List<ChatInfoData>>.toChatInfo(): ChatInfoData? = extractChatInfo()
