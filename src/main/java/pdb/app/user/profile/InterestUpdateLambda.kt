/*
 * State updater that ignores the current state and returns the value captured at construction.
 */
package pdb.app.user.profile

import unnamed.OnlineInterestState

internal class InterestUpdateLambda(private val value: OnlineInterestState) : (OnlineInterestState) -> OnlineInterestState {
    override fun invoke(thisUpdate: OnlineInterestState): OnlineInterestState = value
}
