package unnamed

import android.net.Uri
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.SyncStatus
import io.getstream.chat.android.models.User
import java.util.Date

/**
 * One row of a chat's message list, as MessageListBuilder makes it and ChatMassageAdapter shows
 * it. The adapter picks a view type per direct subtype; the subtypes nested under them are the
 * variants the builder adds.
 */
sealed class MessageComponents {
    /** Stable key of the row inside the list. */
    open val key: String get() = javaClass.simpleName

    /** A chat message; type is its content kind (0 text, 1 image, 2 link, 3 audio, 4 music, 5 award...). */
    data class MessageData(
        val message: Message,
        val isSelf: Boolean,
        val showDate: Boolean,
        val type: Int,
        val readBy: User? = null,
        val reactions: List<ReactionOption> = emptyList(),
        val syncStatus: SyncStatus = message.syncStatus,
        val emojiCount: Int = 0,
        val isGroupChat: Boolean = false,
        val isInstantChat: Boolean = false,
        val canTranslate: Boolean = false,
        @get:JvmName("translatedTextValue") val translatedText: String? = null,
        val userRole: String? = null,
        val isRead: Boolean = false,
        val showTranslateTip: Boolean = false,
        val isHidden: Boolean = false,
        val forceShowAvatar: Boolean = false,
        val isLastInGroup: Boolean = true,
        /** Drawn as a message from someone else (left side). */
        val incoming: Boolean = !isSelf,
    ) : MessageComponents() {
        override val key: String get() = message.id
        val viewType: Int get() = type
        val contentType: Int get() = type
        @get:JvmName("isMineValue")
        val isMine: Boolean get() = isSelf
        fun isMine(): Boolean = isSelf
        /** 0 when the message may be translated and is not yet, 1 when translated, -1 when it may not be. */
        fun translationStatus(): Int = when {
            !canTranslate -> -1
            translatedText != null -> 1
            else -> 0
        }
        val isFirstOfGroup: Boolean get() = showDate
        val isFirstInGroup: Boolean get() = showDate
        val isFirst: Boolean get() = showDate
        val groupPosition: Int get() = if (showDate) 0 else 1
        val showUsername: Boolean get() = isGroupChat
        val showUserName: Boolean get() = isGroupChat
        val blurAvatar: Boolean get() = isHidden
        val memberRole: String? get() = userRole
        val readByUser: User? get() = readBy
        val showTranslation: Boolean get() = showTranslateTip
        val nameTag: String? get() = userRole
        val avatarUsers: User? get() = readBy
        val contentCount: Int? get() = emojiCount
        val user: User get() = message.user
        val quote: Message? get() = message.replyTo
        val status: SyncStatus get() = syncStatus
        val createdAtMillis: Long get() = message.getCreatedAtMillis()
        fun message(): Message = message
        fun contentType(): Int = type
        fun isOwnMessage(): Boolean = isSelf
        fun isTranslatable(): Boolean = canTranslate
        fun getTranslatedText(): String? = translatedText
        /** Text made only of emoji is drawn larger: the emoji count picks the size. */
        fun getFontSizeOverride(): Int? = emojiCount.takeIf { it > 0 }
    }

    /** Day separator shown above the first message of a day. */
    open class DateSeparator(val date: Date) : MessageComponents() {
        override val key: String get() = "date_${date.time}"
        override fun equals(other: Any?) = other is DateSeparator && other.date == date
        override fun hashCode() = date.hashCode()
    }

    class DateHeader(date: Date) : DateSeparator(date)

    sealed class RequestFooterItem : MessageComponents()

    open class FooterModel(val text: String) : RequestFooterItem() {
        override fun equals(other: Any?) = other is FooterModel && other.text == text
        override fun hashCode() = text.hashCode()
    }

    /** Shown to the sender of a chat request while the other side has not accepted it. */
    class RequestFooter(text: String) : FooterModel(text)

    /** An image the user picked, shown while it is copied, uploaded and sent. */
    data class LocalImage(
        val id: String,
        val uri: Uri,
        val localUri: Uri,
        val imageType: ImageType? = null,
        val replyMessage: Message? = null,
        val syncStatus: SyncStatus = SyncStatus.IN_PROGRESS,
        val isUploaded: Boolean = false,
        val progress: Int = 0,
        val width: Int = 0,
        val height: Int = 0,
        val timestamp: Long = System.currentTimeMillis(),
        val uploadedUrl: String? = null,
    ) : MessageComponents() {
        override val key: String get() = id
        val localId: String get() = id
        val hasPreview: Boolean get() = uploadedUrl != null
        val preview: Any? get() = uploadedUrl
        val source: Any get() = localUri
        /** The larger side the image is known to have; 0 until its size is read. */
        val defaultSize: Int get() = maxOf(width, height)
    }

    sealed class UserInfoCard : MessageComponents() {
        abstract val user: pdb.app.repo.user.User
        val userInfo: pdb.app.repo.user.User get() = user
        open val subtitle: String? get() = null
        open val isExpanded: Boolean get() = false
        open val isRevealed: Boolean get() = false
        open val isIrl: Boolean get() = false
        open val isOnline: Boolean get() = false
        override val key: String get() = "user_${user.id}"
    }

    sealed class UserInfoHeader : UserInfoCard()

    /** The other user's card at the top of a 1:1 chat. */
    data class UserHeader(
        override val user: pdb.app.repo.user.User,
        val headerText: String? = null,
        val useJustifiedText: Boolean = false,
        val isPro: Boolean = false,
        val isFull: Boolean = false,
        override val isRevealed: Boolean = false,
        override val isIrl: Boolean = false,
        override val isOnline: Boolean = false,
    ) : UserInfoHeader() {
        override val subtitle: String? get() = headerText
        override val isExpanded: Boolean get() = isFull
    }

    sealed class ChatHeaderItem : MessageComponents()

    sealed class HeaderItem : ChatHeaderItem()

    sealed class Header : HeaderItem() {
        abstract val title: String?
        abstract val isFromBubbling: Boolean
        abstract val isFromPaperPlane: Boolean
    }

    /** How the two users met: connected through someone, contacts, a bubble or a paper plane. */
    data class SystemTip(
        val contentDescription: String? = null,
        val icon: Boolean = false,
        val iconPaper: Boolean = false,
    ) : Header() {
        override val title: String? get() = contentDescription
        override val isFromBubbling: Boolean get() = icon
        override val isFromPaperPlane: Boolean get() = iconPaper
    }

    sealed class Footer : MessageComponents()

    /** Tells that an expired chat is kept only for a number of days. */
    data class ExpiredFooter(val text: String, val highlight: String) : Footer()

    /** A system message, with an optional action button. */
    data class SimpleContentModel(
        val id: String,
        val text: String,
        val textStyle: String? = null,
        val actionModel: ActionModel? = null,
    ) : MessageComponents() {
        override val key: String get() = id
        val style: String? get() = textStyle
        val action: ActionModel? get() = actionModel
        val content: String get() = text
        val colorName: String? get() = textStyle
    }

    /** An action offered under a system message (1001: greet a member who joined). */
    data class ActionModel(val actionType: Int, val title: String, val message: Message) {
        val label: String get() = title
        val text: String get() = title
    }

    sealed class EmojiBanner : MessageComponents()

    sealed class EmojiActionBanner : EmojiBanner() {
        abstract val tip: String?
        abstract val title: String?
        abstract val subtitle: String?
        abstract val description: String?
        abstract val actionText: String?
        abstract val negativeActionText: String?
    }

    /** Banner of a request chat: received request, or sent request with the super chat offer. */
    data class BannerItem(
        override val title: String,
        val emoji: String,
        val contentDescription: String?,
        val desc: String?,
        override val actionText: String?,
        val type: Type,
    ) : EmojiActionBanner() {
        enum class Type { ReceivedReq, SentReqSupper }

        override val tip: String get() = emoji
        override val subtitle: String? get() = contentDescription
        override val description: String? get() = desc
        override val negativeActionText: String? get() = null
    }

    sealed class LoadHeader : MessageComponents()

    sealed class LoadingItem : LoadHeader() {
        abstract val loadState: Enum<*>
        fun loadState(): Enum<*> = loadState
    }

    /** Header that loads older messages; hidden once there are no more (a LoadState). */
    open class LoadMoreModel(override val loadState: Enum<*>) : LoadingItem() {
        override fun equals(other: Any?) = other is LoadMoreModel && other.loadState == loadState
        override fun hashCode() = loadState.hashCode()
    }

    class LoadStateItem(loadState: LoadState) : LoadMoreModel(loadState)

    sealed class ReadTips : MessageComponents()

    sealed class ReadTipsModel : ReadTips() {
        abstract val text: String
        abstract val isReadReceiptEnabled: Boolean
        fun text(): String = text
        fun isDimmed(): Boolean = isReadReceiptEnabled
    }

    /** "Seen" line under the last own message; notSeen when the read receipt says it was not. */
    data class ReadStatus(val id: String, override val text: String, val notSeen: Boolean) : ReadTipsModel() {
        override val key: String get() = "read_$id"
        override val isReadReceiptEnabled: Boolean get() = notSeen
    }
}
