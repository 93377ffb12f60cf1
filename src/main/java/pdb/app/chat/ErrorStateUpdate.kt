/*
 * Discards the incoming state and returns defaults with pageState ERROR.
 */
package pdb.app.chat

internal object ErrorStateUpdate: (ChatViewState) -> ChatViewState {
    override fun invoke(state: ChatViewState): ChatViewState {
        return ChatViewState(pageState = LoadState.ERROR)
    }
}
