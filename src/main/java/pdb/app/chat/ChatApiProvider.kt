/*
 * Function object that asks ApiProvider.factory for a GroupChatApi on each call.
 */
package pdb.app.chat

import pdb.app.im.api.GroupChatApi
import unnamed.ApiProvider

object ChatApiProvider : () -> GroupChatApi {
    override operator fun invoke(): GroupChatApi = ApiProvider.factory.create(GroupChatApi::class.java)
}
