package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pdb.app.repo.profile.reaction.ReactionBody

/**
 * Sends, in [scope], the reactions a user picked on a profile and left without sending
 * (ProfileReactionCreationViewModel.onCleared); a failed send is dropped.
 */
class ReactionSubmitQueue(private val scope: CoroutineScope) {
    fun enqueue(submit: ProfileReactionSubmit) {
        scope.launch {
            runCatching {
                RepositoryExecutor.execute(ProfileReactionApi::class.java) {
                    addReaction(submit.profileId, ReactionBody(submit.key, submit.content))
                }.error.handleError(showToast = false, rethrowException = true)
                EventBus.post(ProfileChangedEvent(submit.profileId))
            }
        }
    }
}
