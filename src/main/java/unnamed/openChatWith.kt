package unnamed

/**
 * Opens the chat with [userId], reporting progress to [onState]. [beforeOpen] runs first (for
 * tracking) and may take over by returning true, in which case no chat is opened.
 */
suspend fun openChatWith(
    userId: String,
    onState: (LoadState) -> Unit,
    source: Any?,
    beforeOpen: (String) -> Boolean,
) {
    if (beforeOpen(userId)) return
    ChatStarter.startChatWithState(userId, onState, source)
}
