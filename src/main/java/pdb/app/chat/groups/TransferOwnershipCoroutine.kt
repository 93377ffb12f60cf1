package pdb.app.chat.groups

import pdb.app.im.api.TransferBody
import pdb.app.im.api.models.GroupMember2 as ChatMember
import pdb.app.network.bean.NoDataResult

suspend fun ManageGroupInfoViewModel.transferOwnershipCoroutine(member: ChatMember): NoDataResult {
  // Throws IllegalArgumentException when cid is null, and transferOwner is then never called.
  return api.transferOwner(
    id = requireNotNull(cid),
    transferBody = TransferBody(userID = member.id)
  )
}
