/*
 * Loads profile info: the own profile hands its user-info state to SelfInfoHandler through
 * firstWithFlow, and any other profile collects the viewed user's result states.
 */
package pdb.app.user

import kotlinx.coroutines.flow.filterNotNull
import unnamed.firstWithFlow
import unnamed.logErrors

class UserInfoLoader(
    private val isMe: Boolean,
    private val fragment: UserProfileFragment
) {

    suspend operator fun invoke() {
        if (isMe) {
            val stateFlow = fragment.userContext.ensureUserInfoState()
            stateFlow.firstWithFlow(SelfInfoHandler(fragment)::invoke)
        } else {
            // Null states are filtered out before UserInfoStateCollector, which updates the state
            // layout for each remaining one.
            fragment.viewModel.currentUserFlow.logErrors().filterNotNull().collect(UserInfoStateCollector(fragment))
        }
    }
}
