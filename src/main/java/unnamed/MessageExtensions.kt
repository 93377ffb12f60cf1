package unnamed

import io.getstream.chat.android.models.Attachment
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.User

// Reads what the app and the backend put on chat messages and attachments: the custom message
// type and its fields travel in the message's extraData, attachment kinds in the attachment type.

private fun Map<String, Any>.text(key: String): String? = (this[key] as? String)?.takeIf { it.isNotEmpty() }

fun Message.isDeleted(): Boolean = deletedAt != null || type == "deleted"

fun Message.getCreatedAtMillis(): Long = (createdAt ?: createdLocallyAt)?.time ?: 0L

/** joinGroup, awardMessage, musicTrack, groupChatInvitation, irlMessage, ... */
fun Message.getCustomMessageType(): String? = extraData.text("customMessageType")
@get:JvmName("customMessageTypeValue")
val Message.customMessageType: String? get() = getCustomMessageType()

fun Message.getExtra(key: String): String? = extraData.text(key)

fun Message.getJoinGroupUserId(): String? = extraData.text("joinGroupUserId")

/** Whether the server has checked this message's read state (the "check/read" call). */
fun Message.getReadChecked(): Boolean? = extraData["chatMessageReadChecked"] as? Boolean

/** The text translated into the user's language, when the message carries one. */
fun Message.getTranslatedText(): String? = i18n[java.util.Locale.getDefault().language + "_text"]?.takeIf { it.isNotEmpty() }

/** Number of emoji when the whole text is emoji, else 0. */
fun Message.getFullAllEmojiCount(): Int {
    val graphemes = GraphemeSplitter.split(text)
    return if (graphemes.isNotEmpty() && graphemes.all { it.isEmoji }) graphemes.size else 0
}

val Message.isIrlAvatar: Boolean get() = extraData["irlAvatar"] as? Boolean ?: false
val Message.irlSource: String? get() = extraData.text("irlSource")
val Message.irlImageUrl: String? get() = extraData.text("irlImageUrl")
val Message.irlEmoji: String? get() = extraData.text("irlEmoji")
fun Message.getIrlText(): String = extraData.text("irlText") ?: text

fun Message.hasImageAttachment(): Boolean = attachments.any { it.isImageAttachment() }

fun getGroupChatInvitationTitle(message: Message): String? = message.extraData.text("invitationTitle")
fun getGroupChatInvitationContent(message: Message): String? = message.extraData.text("invitationContent")
fun getGroupChatInvitationFooter(message: Message): String? = message.extraData.text("invitationFooter")
fun getGroupChatInvitationPicUrl(message: Message): String? = message.extraData.text("invitationPicUrl")
fun getGroupChatInvitationJumpLink(message: Message): String? = message.extraData.text("invitationJumpLink")

fun Attachment.isImageAttachment(): Boolean = type == "image"
@get:JvmName("isImageAttachmentValue")
val Attachment.isImageAttachment: Boolean get() = isImageAttachment()

fun Attachment.isPaperPlane(): Boolean = type == "paper_plane"
@get:JvmName("isPaperPlaneValue")
val Attachment.isPaperPlane: Boolean get() = isPaperPlane()

fun Attachment.isAudio(): Boolean = type == "audio"

fun Attachment.isLinkAttachment(): Boolean = !ogUrl.isNullOrEmpty()
fun Attachment.isLinkPreview(): Boolean = isLinkAttachment()

/** The uploaded image or thumb, or the local file while it is still uploading. */
fun Attachment.getThumbOrUpload(): Any? = thumbUrl ?: imageUrl ?: upload

fun Attachment.getOriginalWidth(): Int = originalWidth ?: (extraData["width"] as? Number)?.toInt() ?: 1
fun Attachment.getOriginalHeight(): Int = originalHeight ?: (extraData["height"] as? Number)?.toInt() ?: 1

/** A quoted paper plane: its image, author and text travel in the attachment's extraData. */
fun Attachment.isQuoteAttachment(): Boolean = isPaperPlane()

/** Set by the server when the message quotes something that is not a chat message ("normalRefer"). */
fun Message.referType(): String? = extraData.text("referType")

fun Message.isImageMessage(): Boolean = hasImageAttachment()

fun Message.isReply(): Boolean = !replyMessageId.isNullOrEmpty()

fun Attachment.isGiphy(): Boolean = extraData["isGiphy"] == true

/** Seconds of an audio attachment: "duration", else "audioDurationInSec". */
fun Attachment.getDuration(): Float? =
    (extraData["duration"] as? Number ?: extraData["audioDurationInSec"] as? Number)?.toFloat()

/** The medal a chat user wears, shown as a label beside the name. */
fun User.medalName(): String? = extraData.text("medalName")
