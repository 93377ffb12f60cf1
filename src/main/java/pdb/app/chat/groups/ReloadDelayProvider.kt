/*
 * Picks the reload delay for a search request: 100 for a Remove op and 300 for every other op.
 */
package pdb.app.chat.groups

import unnamed.SearchOp

object ReloadDelayProvider : (ManageGroupInfoViewModel.SearchReq) -> Long {
  override fun invoke(req: ManageGroupInfoViewModel.SearchReq): Long {
    return if (req.op == SearchOp.Remove) 100L else 300L
  }
}
