/*
 * Gives the refresh delay in milliseconds. Before any refresh it is one second per sync count,
 * capped at 10 s, so a count of 3 gives 3000 ms. After a refresh it is always 10 s.
 */
package pdb.app.common

import unnamed.AuthInvalidEvent

private class TokenRefreshDelay(private val context: UserContext) : (AuthInvalidEvent) -> Long {
    override fun invoke(event: AuthInvalidEvent): Long {
        return if (context.getLastRefreshTime() <= 0) (context.getLastSyncTime() * 1000).coerceAtMost(
            10_000L
        ) else 10_000L
    }
}
