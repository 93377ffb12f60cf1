package unnamed

/** Starting a chat from the Connect tab's nearby list; see [openChatWith]. */
object MeetChatUseCase {
    suspend fun meet(userId: String, onState: (LoadState) -> Unit, source: Any?, beforeOpen: (String) -> Boolean) =
        openChatWith(userId, onState, source, beforeOpen)
}
