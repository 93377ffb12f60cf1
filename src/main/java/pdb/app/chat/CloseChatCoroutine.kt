package pdb.app.chat

// Extension function for closing chat
suspend fun ChatFragment.closeChatCoroutine() {
    val viewModel: ChatViewModel = getViewModel()
    viewModel.forceRefresh()
    // Does nothing when the fragment is no longer attached to an activity.
    activity?.finish()
}
