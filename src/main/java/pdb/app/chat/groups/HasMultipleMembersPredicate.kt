/*
 * Passes only channels that have at least two loaded members.
 */
package pdb.app.chat.groups

import io.getstream.chat.android.models.Channel

object HasMultipleMembersPredicate : (Channel) -> Boolean {
  override fun invoke(channel: Channel): Boolean {
    return channel.members.size >= 2
  }
}
