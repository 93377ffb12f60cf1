/*
 * Sends a group-info update for channel cid through a GroupChatApi and returns the network Result
 * unchanged.
 */
package pdb.app.chat.groups

import pdb.app.im.api.CreateGroupBody
import pdb.app.im.api.GroupChatApi
import pdb.app.im.api.models.GroupInfo
import pdb.app.network.Result
import unnamed.ServiceFactory

suspend fun createGroupCall(cid: String, createGroupBody: CreateGroupBody): Result<GroupInfo> {
  // A new API instance is requested from the shared factory on every call.
  val api: GroupChatApi = ServiceFactory.api.create(GroupChatApi::class.java)
  return api.updateGroupInfo(cid, createGroupBody)
}
