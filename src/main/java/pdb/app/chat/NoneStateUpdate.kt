/*
 * Keeps every field of the given state and sets only pageState to NONE.
 */
package pdb.app.chat

internal object NoneStateUpdate: (ChatViewState) -> ChatViewState {
    override fun invoke(state: ChatViewState): ChatViewState {
        return state.copy(pageState = LoadState.NONE)
    }
}
