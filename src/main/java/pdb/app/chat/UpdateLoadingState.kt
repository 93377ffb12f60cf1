/*
 * Reducer for a nullable badge cache that turns loading on for an existing cache.
 */
package pdb.app.chat

import unnamed.BadgeCache

class UpdateLoadingState(private val updateLoading: Boolean) : (BadgeCache?) -> BadgeCache {
    override fun invoke(state: BadgeCache?): BadgeCache {
        return if (state != null) {
            state.copy(isLoading = true)
        } else {
            // Only a missing cache uses updateLoading, creating a new cache with both flags false.
            BadgeCache(
                isAcceptRequired = false,
                isReportRequired = false,
                isLoading = updateLoading
            )
        }
    }
}
