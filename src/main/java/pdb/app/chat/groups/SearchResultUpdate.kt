/*
 * Stores a router search result in the related field of the group-info UI state. The result is
 * given at construction, and invoking the update copies it in with withValue.
 */
package pdb.app.chat.groups

import pdb.app.base.router.Router
import unnamed.withValue

internal class SearchResultUpdate(private val searchResult: Router.SearchResult) :
    (ManageGroupInfoViewModel.UiState) -> ManageGroupInfoViewModel.UiState {
    override fun invoke(uiState: ManageGroupInfoViewModel.UiState): ManageGroupInfoViewModel.UiState {
        return uiState.copy(related = withValue(uiState.related, searchResult))
    }
}
