/*
 * Logs a view event for other users' reactions, but only when that list is non-empty.
 */
package pdb.app.user.profile

import kotlinx.coroutines.CoroutineScope
import pdb.app.repo.profile.reaction.ProfileReactions
import unnamed.trackEvent

internal class OtherReactionViewTrackingCoroutine(private val reactions: ProfileReactions):
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With an empty reaction list nothing is tracked, so the event counts only views that show
        // at least one reaction.
        if (reactions.userReactions.isNotEmpty()) {
            trackEvent("profileOtherReactionView")
        }
    }
}
