package unnamed

import pdb.app.repo.profile.ProfileItem

/** Asks the chat screen to share [content] into the chat. */
data class ShareRequestEvent(val content: ProfileItem) : BusEvent {
    fun content(): ProfileItem = content
}
