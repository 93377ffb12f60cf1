package unnamed

import io.getstream.result.Result as CallResult
import io.getstream.chat.android.models.Reaction
import io.getstream.chat.android.models.User
import kotlinx.coroutines.CoroutineScope

class ReactionUpdater(
    private val scope: CoroutineScope,
    private val clientState: ClientState,
) : ReactionFactory {

    override fun mapReactionCall(
        originalCall: AsyncCall<Reaction>,
        reaction: Reaction,
        enforceUnique: Boolean,
        currentUser: User,
    ): MappedCall<Reaction> {
        // when the client flag is set the incoming value is passed on as a failure,
        // otherwise a locally built reaction is returned
        return originalCall.mapAsync(scope) {
            // Anonymous clients get the original call's value wrapped as a failure.
            if (clientState.isAnonymous()) {
                CallResult.Failure(it)
            } else {
                // Otherwise the result is a locally built reaction, built from the given reaction
                // and current user.
                CallResult.Success(
                    createReaction(
                        reaction,
                        currentUser,
                        clientState.isAnonymous(),
                        enforceUnique
                    )
                )
            }
        }
    }
}
