/*
 * Produces a copy of the starter state that carries the user's MBTI, the search context's text and
 * a cleared showPlants flag.
 */
package pdb.app.search.result

import pdb.app.base.common.SearchContext
import pdb.app.common.UserContext
import pdb.app.repo.user.UserInfo
import unnamed.SearchStarterState

class InitialStateUpdater(private val context: SearchContext) : (SearchStarterState) -> SearchStarterState {
    override fun invoke(state: SearchStarterState): SearchStarterState {
        // When there is no user info or it has no MBTI, the string "INFP" is used instead.
        val mbti = (UserContext.getInstance().ensureUserInfoState().value as UserInfo?)?.mbti() ?: "INFP"
        // showPlants is cleared, undoing SetEndOfListUpdater for the new context.
        return state.copy(mbti = mbti, searchContextName = context.text, showPlants = false)
    }
}
