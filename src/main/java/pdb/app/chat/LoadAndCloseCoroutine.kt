package pdb.app.chat

// Extension function for loading and closing chat
suspend fun ChatFragment.loadAndCloseCoroutine() {
    // Loading shows first, then refresh, dismissal, and finally the activity closes.
    showLoading()
    val viewModel: ChatViewModel = getViewModel()
    viewModel.forceRefresh()
    dismissFragment()
    activity?.finish()
}
