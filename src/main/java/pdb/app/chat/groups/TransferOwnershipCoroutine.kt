/*
 * Asks the server to hand group ownership to the given member; a null cid throws from
 * requireNotNull before any request is made.
 */
package pdb.app.chat.groups

import pdb.app.im.api.TransferBody
import pdb.app.im.api.models.GroupMember2
import pdb.app.network.bean.NoDataResult

suspend fun ManageGroupInfoViewModel.transferOwnershipCoroutine(member: GroupMember2): NoDataResult {
  return api.transferOwner(
    id = requireNotNull(cid),
    transferBody = TransferBody(userID = member.id)
  )
}
