package pdb.app.chat

internal object ResetStateUpdate : (ChatViewState) -> ChatViewState {
    override fun invoke(state: ChatViewState): ChatViewState {
        // Replaces the whole state; only loadState is set, to RESET.
        return ChatViewState(loadState = LoadState.RESET)
    }
}
