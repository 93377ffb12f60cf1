/*
 * Discards the incoming state and returns defaults with loadState RESET.
 */
package pdb.app.chat

internal object ClearStateUpdate : (ChatViewState) -> ChatViewState {
    override fun invoke(state: ChatViewState): ChatViewState {
        return ChatViewState(loadState = LoadState.RESET)
    }
}
