/*
 * Handles each emitted interest state by putting it into the fragment's online interest view,
 * replacing whatever state the view held before.
 */
package pdb.app.user.profile

import unnamed.OnlineInterestState

internal class InterestUpdateCollector(
    private val fragment: ProfileDetailFragment
) : suspend (OnlineInterestState) -> Unit {
    override suspend fun invoke(state: OnlineInterestState) {
        fragment.binding.onlineInterestView.updateState(InterestUpdateLambda(state))
    }
}
