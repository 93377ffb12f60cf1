/*
 * Wraps a queried Channel in a ChannelMember, so it can serve as the mapping function over search
 * results.
 */
package pdb.app.chat.groups

import io.getstream.chat.android.models.Channel

object ChannelToMemberMapper : (Channel) -> ManageGroupInfoViewModel.ChannelMember {
  override fun invoke(channel: Channel): ManageGroupInfoViewModel.ChannelMember {
    return ManageGroupInfoViewModel.ChannelMember(channel)
  }
}
