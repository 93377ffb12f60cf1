package unnamed

import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.ChannelData

// What kind of chat a channel is, and how its two users met, read from the channel type and the
// extra data the backend writes when it creates the channel: type "livestream" is a group chat
// (extra "groupChatId"), "messaging" a 1:1 chat; "chatType" is "instant", "request", "expired" or
// "friend"; "source" is "contacts", "bubble", "paperPlane" or "suggestion".

private const val TYPE_GROUP = "livestream"
private const val TYPE_MESSAGING = "messaging"

private fun Map<String, Any>.text(key: String): String? = (this[key] as? String)?.takeIf { it.isNotEmpty() }

fun Channel.isLivestream(): Boolean = type == TYPE_GROUP
fun ChannelData.isLivestream(): Boolean = type == TYPE_GROUP

fun Channel.getGroupChatId(): String? = extraData.text("groupChatId")
fun ChannelData.getGroupChatId(): String? = extraData.text("groupChatId")

fun Channel.isLivestreamWithGroupId(): Boolean = isLivestream() && getGroupChatId() != null

/** A group chat is a livestream channel that belongs to a backend group. */
fun Channel.isGroupChat(): Boolean = isLivestreamWithGroupId()
fun ChannelData.isGroupChat(): Boolean = isLivestream() && getGroupChatId() != null

fun Channel.isInstantChat(): Boolean = extraData.text("chatType") == "instant"
fun ChannelData.isInstantChat(): Boolean = extraData.text("chatType") == "instant"

fun Channel.isExpireChannel(): Boolean = extraData.text("chatType") == "expired"
fun ChannelData.isExpireChannel(): Boolean = extraData.text("chatType") == "expired"

/** A plain 1:1 chat between friends. */
fun Channel.isRegularChannel(): Boolean = type == TYPE_MESSAGING && extraData.text("chatType").let { it == null || it == "friend" }
fun ChannelData.isRegularChannel(): Boolean = type == TYPE_MESSAGING && extraData.text("chatType").let { it == null || it == "friend" }

fun Channel.getConnectedThrough(): String? = extraData.text("connectedThrough")
fun ChannelData.getConnectedThrough(): String? = extraData.text("connectedThrough")

fun Channel.getCommonInterest(): String? = extraData.text("commonInterest")
fun ChannelData.getCommonInterest(): String? = extraData.text("commonInterest")

fun Channel.isFromContacts(): Boolean = extraData.text("source") == "contacts"
fun Channel.isFromPaperPlane(): Boolean = extraData.text("source") == "paperPlane"
fun ChannelData.isFromPaperPlane(): Boolean = extraData.text("source") == "paperPlane"
fun ChannelData.isFromSuggestion(): Boolean = extraData.text("source") == "suggestion"

/** A 1:1 chat one user asked for and the other has not accepted yet. */
fun Channel.isRequestChannel(): Boolean = extraData.text("chatType") == "request"

/** Whether the signed-in user opened this channel (sent the request). */
val Channel.isCreatedByCurrentUser: Boolean get() = createdBy.id == ChatClient.instance().getCurrentUser()?.id
fun io.getstream.chat.android.client.channel.state.ChannelState.isRequestChannel(): Boolean = toChannel().isRequestChannel()

/** The member of a 1:1 channel who is not the connected user. */
fun Channel.getOtherUser(): io.getstream.chat.android.models.User? {
    val client = io.getstream.chat.android.client.ChatClient
    val me = if (client.isInitialized) client.instance().getCurrentUser()?.id else null
    return members.firstOrNull { it.user.id != me }?.user
}

fun Channel.isFromBubble(): Boolean = extraData.text("source") == "bubble"

/** A 1:1 chat between friends (the request was accepted). */
fun Channel.isFriendChannel(): Boolean = extraData.text("chatType") == "friend"

/** A request chat whose other user shows blurred, as they are no friend yet. */
fun Channel.isBlurredNonFriend(): Boolean = extraData["blur"] == true && !isFriendChannel()

fun Channel.isHidden(): Boolean = hidden == true
