/*
 * Discards the incoming state and returns defaults with both loadState and pageState set to
 * SUCCESS.
 */
package pdb.app.chat

internal object SuccessStateUpdate: (ChatViewState) -> ChatViewState {
    override fun invoke(state: ChatViewState): ChatViewState {
        return ChatViewState(loadState = LoadState.SUCCESS, pageState = LoadState.SUCCESS)
    }
}
