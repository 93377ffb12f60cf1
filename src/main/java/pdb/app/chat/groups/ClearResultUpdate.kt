/*
 * A state reducer that clears any search result and keeps every other UiState field as it was.
 */
package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState

object ClearResultUpdate : (UiState) -> UiState {
  override fun invoke(uiState: UiState): UiState =
    uiState.copy(
      searchResult = null,
    )
}
