/*
 * Discards the incoming state and returns defaults with loadState NONE.
 */
package pdb.app.chat

internal object IdleStateUpdate: (ChatViewState) -> ChatViewState {
    override fun invoke(state: ChatViewState): ChatViewState {
        return ChatViewState(loadState = LoadState.NONE)
    }
}
