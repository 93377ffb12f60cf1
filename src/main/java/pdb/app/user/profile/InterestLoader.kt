/*
 * Feeds the view model's interest summaries into the fragment's interest view. load suspends for
 * as long as the collection runs, and collectLatest cancels an unfinished update when a newer
 * summary arrives.
 */
package pdb.app.user.profile

import kotlinx.coroutines.flow.collectLatest
import pdb.app.profilebase.onlines.OnlineUserInterestViewModel

internal class InterestLoader(
    private val model: OnlineUserInterestViewModel,
    private val fragment: ProfileDetailFragment
) {
    suspend fun load() {
        model.apply {
            summaryFlow.collectLatest(InterestUpdateCollector(fragment))
        }
    }
}
