/*
 * Logs a profile reaction view event each time the coroutine runs, with no conditions.
 */
package pdb.app.user.profile

import kotlinx.coroutines.CoroutineScope
import unnamed.trackEvent

internal class ReactionViewTrackingCoroutine:
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        trackEvent("profileReactionView")
    }
}
