package pdb.app.chat

// Extension function for loading chat data
suspend fun ChatFragment.loadChatCoroutine() {
    val viewModel: ChatViewModel = getViewModel()
    // Only refreshes; unlike the close variants, the screen stays open.
    viewModel.forceRefresh()
}
