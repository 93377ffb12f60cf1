package pdb.app.chat.groups

import io.getstream.chat.android.models.Channel

object HasMultipleMembersPredicate : (Channel) -> Boolean {
  override fun invoke(it: Channel): Boolean {
    // Channels with zero or one member are dropped; two or more pass.
    return it.members.size >= 2
  }
}
