/*
 * Resets view state to defaults with loadState RESET. The flags overload copies the given flags
 * with done set, or builds ChatFlags(false, false, true) when the flags are null.
 */
package pdb.app.chat

import unnamed.ChatFlags

internal object ResetStateUpdate : (ChatViewState) -> ChatViewState {
    override fun invoke(state: ChatViewState): ChatViewState {
        return ChatViewState(loadState = LoadState.RESET)
    }

    fun invoke(flags: ChatFlags?): ChatFlags {
        return flags?.copy(done = true) ?: ChatFlags(false, false, true)
    }
}
