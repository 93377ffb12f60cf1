package pdb.app.user.irl.preference

import pdb.app.user.irl.preference.IRLFeedPreferenceViewModel.SearchChatReq

/**
 * Stores the new search request and resets the geo search result when it is cancelled or empty.
 */
class StateChangeHandler(
    private val model: IRLFeedPreferenceViewModel
) : suspend (SearchChatReq) -> Unit {

    override suspend fun invoke(req: SearchChatReq) {

        // The request is stored first, even when it is a cancel.
        model.setSearchRequest(req)

        // Cancel wins over an empty keyword; a non-empty keyword leaves the result untouched.
        if (req.isCancelReq) {
            model.applyUiStateUpdate(ClearRelationshipFilter)
        } else if (req.keyword.isEmpty()) {
            model.applyUiStateUpdate(ClearRegionFilter)
        }
    }
}
