package unnamed

import pdb.app.repo.user.UserItem

/** Whether the user recorded voice messages on their profile. */
fun UserItem.hasAudioMessages(): Boolean = !audioMessages().isNullOrEmpty()

val UserItem.hasAudioMessages: Boolean
    @JvmName("hasAudioMessagesValue") get() = hasAudioMessages()

/** Whether the signed-in user follows this user ("following", or "friends" when mutual). */
fun UserItem.isFollowing(): Boolean = followStatus() == "following" || followStatus() == "friends"

val UserItem.isFollowing: Boolean
    @JvmName("isFollowingValue") get() = isFollowing()
