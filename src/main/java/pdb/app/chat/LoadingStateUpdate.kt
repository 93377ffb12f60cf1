/*
 * Discards the incoming state and returns defaults with loadState LOADING.
 */
package pdb.app.chat

internal object LoadingStateUpdate: (ChatViewState) -> ChatViewState {
    override fun invoke(state: ChatViewState): ChatViewState {
        return ChatViewState(loadState = LoadState.LOADING)
    }
}
