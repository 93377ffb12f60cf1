package pdb.app.search.result

import pdb.app.repo.user.UserInfo
import unnamed.CategoriesResult
import unnamed.SearchStarterState

class UpdateStateWithMbti(
    private val result: CategoriesResult,
    private val fragment: SearchingResultFragment
) : (SearchStarterState) -> SearchStarterState {
    override fun invoke(state: SearchStarterState): SearchStarterState = state.copy(
        allCategories = result.categories(),
        userMbti = (fragment.getUserContext().ensureUserInfoState().value as UserInfo?)?.mbti()
    )
}
