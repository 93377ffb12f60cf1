/*
 * Records the latest search request and, for a cancel request, clears the shown result.
 */
package pdb.app.chat.groups

suspend fun ManageGroupInfoViewModel.handleResultSideEffect(result: ManageGroupInfoViewModel.SearchReq) {
  searchReq = result
  if (result.isCancelReq) {
    emitUpdate(ClearResultUpdate)
    return
  }
}
