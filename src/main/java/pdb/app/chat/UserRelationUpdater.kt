/*
 * Applies a relation event to the chat state's user and stamps the state with the current time.
 */
package pdb.app.chat

import unnamed.ChatEvent
import unnamed.ChatUiState
import unnamed.UserRelationEvent

class UserRelationUpdater(private val event: ChatEvent) : (ChatUiState) -> ChatUiState {
    override fun invoke(state: ChatUiState): ChatUiState {
        // The cast throws for any event other than a UserRelationEvent, and the user object is
        // updated in place.
        state.user?.updateRelationState((event as UserRelationEvent).relationState(), null)
        return state.copy(user = state.user, lastUpdated = System.currentTimeMillis())
    }
}
