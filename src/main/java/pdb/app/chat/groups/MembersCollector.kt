/*
 * Pushes a fresh member list into the state as a MembersUpdate.
 */
package pdb.app.chat.groups

import pdb.app.im.api.models.GroupMember

suspend fun ManageGroupInfoViewModel.membersCollector(list: List<GroupMember>) {
  emitUpdate(MembersUpdate(this, list))
}
