package unnamed

import pdb.app.im.api.models.GroupMember

/**
 * What the message list shows around the messages: the other user's card and its header text,
 * how the two users met, the interests they share, the group's members (for roles) and the
 * label of a received request.
 */
data class MessageListExtra(
    val userItem: pdb.app.repo.user.User? = null,
    val extra: String? = null,
    val commonInterests: List<String>? = null,
    val connectedThrough: String? = null,
    val fromContacts: Boolean? = null,
    val fromBubble: Boolean? = null,
    val fromPaperPlane: Boolean? = null,
    val groupMembers: List<GroupMember>? = null,
    val requestLabel: String? = null,
)
