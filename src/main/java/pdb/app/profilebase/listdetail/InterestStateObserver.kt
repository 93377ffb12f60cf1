/*
 * Passes the model's summary flow to firstWithFlow; every state handed to the block replaces the
 * onlineUsers view state outright.
 */
package pdb.app.profilebase.listdetail

import pdb.app.profilebase.onlines.OnlineUserInterestViewModel
import unnamed.firstWithFlow

class InterestStateObserver(
    private val model: OnlineUserInterestViewModel,
    private val fragment: ProfileListDetailFragment
) {
    suspend fun observe() {
        model.summaryFlow.firstWithFlow { state ->
            fragment.binding.onlineUsers.updateState { state }
        }
    }
}
