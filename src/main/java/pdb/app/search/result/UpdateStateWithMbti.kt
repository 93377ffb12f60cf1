/*
 * Copies the starter state with the given types and the current user's MBTI, read from the
 * fragment's user context at call time; myMBTI becomes null when the user info value is null.
 */
package pdb.app.search.result

import pdb.app.personality.api.Types
import pdb.app.repo.user.UserInfo
import unnamed.SearchStarterState

class UpdateStateWithMbti(
    private val result: List<Types>,
    private val fragment: SearchingResultFragment
) : (SearchStarterState) -> SearchStarterState {
    override fun invoke(state: SearchStarterState): SearchStarterState = state.copy(
        types = result,
        myMBTI = (fragment.userContext.ensureUserInfoState().value as UserInfo?)?.mbti()
    )
}
