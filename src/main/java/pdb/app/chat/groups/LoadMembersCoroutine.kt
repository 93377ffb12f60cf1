/*
 * Searches the chat client's channels by the request's keyword and turns the matches into
 * ChannelMember entries. It initialises the client through ImManager, builds a filter from the
 * keyword and awaits one page of channels. A non-success result is thrown as an exception, so a
 * failed query is never mistaken for an empty list.
 */
package pdb.app.chat.groups

import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.FilterObject
import io.getstream.chat.android.models.querysort.QuerySortByReflection
import io.getstream.chat.android.client.api.models.QueryChannelsRequest
import unnamed.ImManager
import io.getstream.result.Result
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import unnamed.loadFilter
import unnamed.toException

suspend fun ManageGroupInfoViewModel.SearchReq.loadMembersCoroutine(): List<ManageGroupInfoViewModel.ChannelMember> {
  val imClient: ChatClient = ImManager.initClient()
  val loadFilter: FilterObject = loadFilter(keyword)
  // The query takes at most 30 channels, sorted by member.name in descending order, with one
  // message per channel. Because memberLimit is 2, a channel passes the later two-member check
  // only when both loaded member slots are filled.
  val queryByTextCall = imClient.queryChannels(
    QueryChannelsRequest(
      loadFilter,
      limit = 30,
      querySort = QuerySortByReflection<Channel>().desc(
        "member.name",
        Channel::class
      ),
      messageLimit = 1,
      memberLimit = 2
    )
  )
  val result: Result<List<Channel>> = queryByTextCall.await()
  if (result !is Result.Success) {
    throw toException(result.errorOrNull()!!)
  }
  // Channels with fewer than two loaded members, or that the user can't chat in (as in the chats
  // list), are dropped, and the query order is kept.
  val data: List<Channel> = result.getOrNull()!!.filter { flowOf(it).mapCanChat().first() }
  // The sequence applies the member-count filter before mapping, so channels that fail the check
  // are never wrapped.
  return data.asSequence()
    .filter(HasMultipleMembersPredicate)
    .map(ChannelToMemberMapper)
    .toList()
}
