package pdb.app.chat

import pdb.app.repo.deezer.DeezerItem
import android.content.Context
import android.net.Uri
import android.text.Spanned
import androidx.core.net.toFile
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.client.channel.ChannelClient
import io.getstream.chat.android.client.channel.state.ChannelState
import io.getstream.chat.android.models.Attachment
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.Reaction
import io.getstream.chat.android.models.SyncStatus
import io.getstream.chat.android.state.extensions.loadOlderMessages
import io.getstream.chat.android.state.extensions.watchChannelAsState
import io.getstream.result.Result as CallResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.router.Router
import pdb.app.base.span.MentionSpan
import pdb.app.chat.instant.InstantChatTracker
import pdb.app.common.UserViewModel
import pdb.app.im.api.ChatIntentData
import pdb.app.im.api.GroupChatApi
import pdb.app.im.api.IMAPI
import pdb.app.im.api.models.GroupMember
import pdb.app.im.api.models.GroupInfo
import pdb.app.im.api.JoinGroupBody
import pdb.app.common.giphy.GiphyItem
import pdb.app.common.UserContext
import unnamed.ApiProvider
import unnamed.AudioItem
import unnamed.BadgeUser
import unnamed.ChannelHeaderState
import unnamed.ChatWarning
import unnamed.ChatMemberState
import unnamed.ChatConnectionUiState
import unnamed.ChatTitleState
import pdb.app.im.api.ChatType
import unnamed.ChatFileUploader
import unnamed.ChatUiState
import unnamed.CoinGetEvent
import unnamed.EventBusPoster
import unnamed.ImManager
import unnamed.LoadState
import unnamed.MessageComponents
import unnamed.MessageListExtra
import unnamed.MessageState
import unnamed.RechargeCoinHandler
import unnamed.getCreatedAtMillis
import unnamed.handleError
import unnamed.isExpireChannel
import unnamed.isFromContacts
import unnamed.isFromPaperPlane
import unnamed.isInstantChat
import unnamed.isLivestream
import unnamed.isRequestChannel
import unnamed.isOwnChannelFromState
import unnamed.isFromBubble
import unnamed.getConnectedThrough
import unnamed.getCommonInterest
import pdb.app.common.track.Track
import java.util.Calendar
import java.util.Date

/**
 * One chat conversation: watches its channel on the chat client, builds the message list
 * ([MessageListBuilder]) from the channel's messages and reads, and sends what the user writes.
 * One-shot screen updates go out as [ChatUiState] through [uiState].
 */
class ChatViewModel : UserViewModel() {

    /** How two users met, as the channel tells: through whom, by contacts, a bubble or a paper plane. */
    data class BetweenState(
        val connectedThrough: String? = null,
        val commonInterest: String? = null,
        val flagA: Boolean = false,
        val flagB: Boolean = false,
        val flagC: Boolean = false,
    )

    /** Whether the signed-in user turned read receipts on. */
    data class ReadReceiptState(val isEnabled: Boolean? = null)

    val tag = "ChatViewModel"

    val imApi: IMAPI by lazy { ApiProvider.getRetrofit().create(IMAPI::class.java) }
    val groupChatApi: GroupChatApi by lazy { ApiProvider.getRetrofit().create(GroupChatApi::class.java) }
    val groupApi: GroupChatApi get() = groupChatApi
    val api: GroupChatApi get() = groupChatApi

    var chatIntentData: ChatIntentData? = null
        private set
    @get:JvmName("groupIdValue")
    var groupId: String? = null
        private set

    fun getGroupId(): String? = groupId

    val chatType = MutableStateFlow(ChatType.FRIEND)
    val channelTypeState: MutableStateFlow<ChatType> get() = chatType

    fun getChatType(): StateFlow<ChatType> = chatType

    val chatUiState = MutableStateFlow(ChatUiState())
    val uiState: StateFlow<ChatUiState> = chatUiState

    /** The screen state as the app's events update it (ChatEventHandler). */
    val messageStateFlow: MutableStateFlow<ChatUiState> get() = chatUiState

    /** The members of this group that the user blocked. */
    val eventScope = MutableStateFlow(ChatMemberState())

    /** Message actions that other screens ask this chat for: the check, then the hand-off. */
    val ruleChecker = MessageActionDispatcher(this)
    val dispatcher: MessageActionDispatcher get() = ruleChecker

    /** Applies [update] to the screen state; a field left null leaves its part of the screen as it is. */
    fun emitUpdate(update: ChatUiState.() -> ChatUiState) {
        chatUiState.value = chatUiState.value.update()
    }

    /** The paper plane this chat started from, once loaded. */
    var paperPlane: pdb.app.repo.paperplane.PaperPlane? = null

    /** Hands the loaded plane to the screen (ChatUiState.sendPlane). */
    fun updatePaperPlaneReadStatus(result: pdb.app.network.Result<pdb.app.repo.paperplane.PaperPlaneData>) {
        emitUpdate { copy(sendPlane = result.data) }
    }

    /** The other user of a 1:1 chat. */
    val channelStateFlow = MutableStateFlow<ChatTitleState?>(null)

    /** Header of a group chat. */
    val headerState = MutableStateFlow(ChannelHeaderState())

    fun updateHeaderState(update: (ChannelHeaderState) -> ChannelHeaderState) {
        headerState.value = update(headerState.value)
    }

    val chatHeaderState: MutableStateFlow<ChannelHeaderState> get() = headerState

    /** The other user of a 1:1 chat with their badges. */
    val userBadgeState = MutableStateFlow<BadgeUser?>(null)

    /** Warnings above a 1:1 chat (age gate, NSFW, incomplete profile), the most urgent first. */
    val promptsState = MutableStateFlow<List<ChatWarning>?>(null)

    val scope = MutableStateFlow(BetweenState())

    /** Live state of the watched channel; null until the chat is bound. */
    var channelState: StateFlow<ChannelState?>? = null
        private set

    private var channelClient: ChannelClient? = null

    fun setChannelClient(client: ChannelClient) {
        channelClient = client
    }

    val listState = MutableStateFlow<List<MessageComponents>>(emptyList())
    val messages: StateFlow<List<MessageComponents>> = listState

    val userInfoFlow = MutableStateFlow(ReadReceiptState())
    val connectionStateFlow = MutableStateFlow(ChatConnectionUiState())
    val loadingState = MutableStateFlow(false)
    private val messageState = MutableLiveData(MessageState())

    fun messageLiveData(): LiveData<MessageState> = messageState

    /** Minutes after which an unread own message shows the read tip. */
    var noticeDelayMinutes = 5L
    var isPro = false
        private set
    var totalCost = 0L
        private set
    var loadCount = 0
        private set

    fun setTotalCost(cost: Long) {
        totalCost = cost
    }

    fun setLoadCount(count: Int) {
        loadCount = count
    }

    private val translations = HashMap<String, String?>()
    private val roles = HashMap<String, String>()
    private val latestReactions = HashMap<String, String>()
    private var latestReactionTs = 0L
    private val pendingReactions = HashMap<String, Set<String>>()
    private val groupMembers = MutableStateFlow<List<GroupMember>?>(null)
    private var pageFinished = false
    /** Whether the user may send; false after their message in a request the other user has not answered. */
    var canSend = true
        private set
    private var instantChat = false
    private var bindJob: Job? = null
    private var needsJoin = false

    /** Checks whether the other member read a message; the check costs coins, which the coin sheet asks for. */
    val rechargeHandler = RechargeCoinHandler(viewModelScope) { forceRefresh() }

    init {
        // The coin sheet posts its paid event; the handler asks again for the check it waits for.
        viewModelScope.launch { EventBusPoster.watch { if (it is CoinGetEvent) rechargeHandler.tryHandleEvent(it) } }
    }

    fun translationMap(): MutableMap<String, String?> = translations

    fun setCanSend(canSend: Boolean) {
        this.canSend = canSend
    }

    /** Whether the user may send more: false in a request they sent that the other user has not answered yet. */
    fun hasMoreMessages(): Boolean = channelState?.value?.let { it.isRequestChannel() && it.isOwnChannelFromState() && it.messages.value.all { m -> UserContext.isCurrentUser(m.user.id) } } != true

    /** Whether the user may send now; if not, the screen says so (one message in a request until it is answered). */
    private fun maySend(): Boolean = canSend.also { if (!it) emitUpdate { ChatUiState(requestLimit = 1, lastUpdated = System.currentTimeMillis()) } }

    fun setInstantChat(instant: Boolean) {
        instantChat = instant
        if (instant) chatType.value = ChatType.INSTANT
    }

    fun setInstantMode(instant: Boolean) = setInstantChat(instant)

    /** The other user came online or went offline. */
    fun setOnline(online: Boolean) {
        channelStateFlow.value = channelStateFlow.value?.let { state ->
            state.copy(user = state.user?.copy(online = online), lastActiveAt = System.currentTimeMillis())
        }
    }

    /** Opens the chat of [data] and starts following it; [owner] bounds the event subscription. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun bindChat(data: ChatIntentData, owner: LifecycleOwner) {
        chatIntentData = data
        groupId = data.groupID
        chatType.value = data.resolveProviderChatType()
        emitUpdate { SetLoadingState(data)(this) }
        data.targetUser?.let { user ->
            channelStateFlow.value = ChatTitleState(
                id = user.id,
                name = user.name,
                image = user.image,
                timestamp = user.lastSeen,
                lastActiveAt = user.lastSeen,
            )
        }
        bindJob?.cancel()
        bindJob = viewModelScope.launch {
            // A group opened by its id alone (deep links) finds its channel in the group's info.
            val group = groupId?.let { loadGroupInfo(it) }
            data.targetUser?.takeIf { groupId == null }?.let { launch { loadChatInfo(it.id) } }
            val client = ImManager.clientFlow.first()
            val cid = if (data.channelId.isEmpty()) group?.cid() ?: return@launch emitUpdate { ChatUiState(deliveryError = true) } else data.channelKey()
            setChannelClient(client.channel(cid))
            val state = client.watchChannelAsState(cid, PAGE_SIZE, viewModelScope)
            channelState = state
            launch { subscribeToChannelEvents(cid, this@ChatViewModel, owner) }
            launch {
                state.filterNotNull().flatMapLatest { it.channelData }.collectLatest { channelData ->
                    classify(channelData.toChannel())
                }
            }
            launch {
                state.filterNotNull().flatMapLatest { it.typing }.collectLatest { typing ->
                    val othersTyping = typing.users.any { it.id != client.getCurrentUser()?.id }
                    if (chatType.value != ChatType.INSTANT) emitUpdate { ChatUiState(typing = othersTyping) }
                }
            }
            launch {
                state.filterNotNull().flatMapLatest { it.members }.collectLatest { members ->
                    val me = client.getCurrentUser()?.id
                    // A group's member banned there stays a member, marked banned (as MemberHeaderUpdater reads it).
                    if (groupId != null) members.firstOrNull { it.user.id == me }?.banned?.let { emitUpdate { ChatUiState(bannedFlag = it) } }
                    val other = members.firstOrNull { it.user.id != me }?.user ?: return@collectLatest
                    if (chatType.value == ChatType.GROUP) return@collectLatest
                    channelStateFlow.value = (channelStateFlow.value ?: ChatTitleState(other.id, other.name))
                        .run { copy(name = name.ifEmpty { other.name }, user = other, lastActiveAt = other.lastActive?.time) }
                }
            }
            launch {
                state.filterNotNull().flatMapLatest { channel ->
                    // A translation stored (TranslateMessageAction sets a fresh requestId) rebuilds the list with it.
                    val translated = chatUiState.map { it.requestId }.filterNotNull().distinctUntilChanged()
                    combine(channel.messages, channel.reads, scope, groupMembers, translated.onStart { emit("") }) { messages, reads, between, members, _ ->
                        Triple(messages, reads, extraOf(between, members))
                    }
                }.collectLatest { (messages, reads, extra) ->
                    isPro = userContext.isPro()
                    val list = withContext(Dispatchers.Default) {
                        MessageListBuilder(this@ChatViewModel, extra, reads, messages, isPro, enableTranslation = true).build()
                    }
                    setListState(list)
                    loadingState.value = false
                    emitUpdate { ChatUiState(loadState = LoadState.SUCCESS) }
                }
            }
            channelClient?.markRead()?.enqueue()
        }
    }

    private fun io.getstream.chat.android.models.ChannelData.toChannel(): Channel =
        Channel(id = id, type = type, name = name, image = image, createdBy = createdBy, extraData = extraData)

    /** Sets the kind of chat from what the channel says it is. */
    private fun classify(channel: Channel) {
        when {
            channel.isLivestream() -> {
                chatType.value = ChatType.GROUP
                emitUpdate { ChatUiState(channel = channel, isNewGroup = chatIntentData?.showGroupGuide) }
            }
            channel.isInstantChat() -> setInstantChat(true)
            // A request the other user sent; one the user sent goes on to the expired check.
            channel.isRequestChannel() && !UserContext.isCurrentUser(channel.createdBy.id) -> {
                chatType.value = ChatType.REQUEST
                Track.enterRequest(channel.cid)
            }
            channel.isExpireChannel() -> chatType.value = ChatType.EXPIRED
            // Any other channel is a 1:1 friend chat, whatever the intent said (a chat opened through openChat comes as instant).
            else -> chatType.value = ChatType.FRIEND
        }
        // How the two met, from the first channel data on (MessageListBuilder shows the first that applies).
        scope.value = scope.value.copy(connectedThrough = channel.getConnectedThrough(), commonInterest = channel.getCommonInterest(),
            flagA = channel.isFromBubble(), flagB = channel.isFromPaperPlane(), flagC = channel.isFromContacts())
    }

    private fun extraOf(between: BetweenState, members: List<GroupMember>?) = MessageListExtra(
        commonInterests = between.commonInterest?.let { listOf(it) },
        connectedThrough = between.connectedThrough,
        fromContacts = true.takeIf { between.flagC },
        fromBubble = true.takeIf { between.flagA },
        fromPaperPlane = true.takeIf { between.flagB },
        groupMembers = members,
        requestLabel = between.commonInterest,
    )

    /** The first channel update of the session: title and header follow the channel. */
    fun onFirstEmit(channel: Channel) {
        if (chatType.value == ChatType.GROUP) {
            updateHeaderState { it.copy(title = channel.name.takeIf { name -> name.isNotEmpty() } ?: it.title) }
        }
    }

    /** Loads what the server says about a 1:1 chat with [targetUserId]: the other user and the warnings. */
    private suspend fun loadChatInfo(targetUserId: String) {
        val result = runCatching { withContext(Dispatchers.IO) { imApi.getChatInfo(targetUserId) } }.getOrNull()
        val info = result?.data ?: return
        applyChatInfo(info)
    }

    /** Loads the group's name, members and the current user's role; a user not in the group yet joins by writing. */
    suspend fun loadGroupInfo(groupId: String): GroupInfo? {
        val result = runCatching { withContext(Dispatchers.IO) { groupChatApi.getGroupInfo(groupId) } }.getOrNull()
        val info = result?.data ?: return null
        groupMembers.value = info.groupChat.members
        info.groupChat.members.forEach { member -> roles[member.user.id] = member.role }
        updateHeaderState { it.copy(title = info.groupChat.name) }
        needsJoin = info.groupChat.members.none { it.user.id == UserContext.getCurrentUserId() }
        emitUpdate { ChatUiState(requestState = if (needsJoin) LoadState.REQUEST_NEXT else LoadState.SUCCESS, members = info.groupChat.members) }
        return info
    }

    /** Joins the group with [content] as the user's first words there. */
    fun joinGroupWithContent(content: String) {
        val id = groupId ?: return
        viewModelScope.launch {
            val result = runCatching { withContext(Dispatchers.IO) { groupChatApi.sendServerMessage(id, JoinGroupBody(content)) } }.getOrNull()
            if (result?.error?.code != "") emitUpdate { ChatUiState(deliveryError = true) } else loadGroupInfo(id)
        }
    }

    /** Reports the whole group. */
    fun reportGroup() {
        val id = groupId ?: return
        viewModelScope.launch { runCatching { withContext(Dispatchers.IO) { ReportGroupRequest(id)() } } }
    }

    fun fetchGroupInfo() {
        groupId?.let { id -> viewModelScope.launch { loadGroupInfo(id) } }
    }

    fun updateProUser() {
        isPro = userContext.isPro()
        emitUpdate { UpdateProUser(this@ChatViewModel)(this) }
    }

    /** Loads older messages; false when there are none left. */
    suspend fun loadMore(): Boolean {
        val cid = channelClient?.cid ?: return false
        if (channelState?.value?.endOfOlderMessages?.value != false) return false
        val client = ImManager.clientFlow.first()
        return client.loadOlderMessages(cid, PAGE_SIZE).await() is CallResult.Success
    }

    /** Reloads the channel from the server. */
    fun forceRefresh() {
        val client = channelClient ?: return
        viewModelScope.launch { client.watch().await() }
    }

    fun refresh() = forceRefresh()

    /** Watches the channel again, its events and state (the instant chat's right action). */
    fun startListening() = forceRefresh()

    /** The list is scrolled to its end: everything shown counts as read. */
    fun setUnreadVisible(visible: Boolean) {
        if (visible) channelClient?.markRead()?.enqueue()
    }

    /** Sends [text] as a message of this chat. */
    fun sendMessage(text: CharSequence) {
        val client = channelClient ?: return
        val content = text.toString().trim()
        if (content.isEmpty() || !maySend()) return
        if (needsJoin) return joinGroupWithContent(content)
        val mentioned = (text as? Spanned)?.getSpans(0, text.length, MentionSpan::class.java)?.mapNotNull { it.userId }?.distinct().orEmpty()
        viewModelScope.launch {
            val result = client.sendMessage(Message(cid = client.cid, text = content, mentionedUsersIds = mentioned, replyMessageId = takeQuotedMessage()?.id)).await()
            if (result is CallResult.Failure) emitUpdate { ChatUiState(deliveryError = true) }
        }
    }

    /** The user is typing: the other members see it until the message goes out. */
    fun onTyping() {
        if (chatType.value != ChatType.INSTANT) channelClient?.keystroke()?.enqueue()
    }

    /** Sends a recorded voice message as an audio attachment. */
    fun sendAudio(item: AudioItem) {
        val client = channelClient ?: return
        val file = java.io.File(item.path)
        if (!file.exists() || !maySend()) return
        val attachment = Attachment(
            type = "audio",
            name = file.name,
            mimeType = "audio/aac",
            fileSize = file.length().toInt(),
            upload = file,
            extraData = mapOf("duration" to item.durationMs),
        )
        viewModelScope.launch {
            val result = client.sendMessage(Message(cid = client.cid, attachments = listOf(attachment))).await()
            if (result is CallResult.Failure) emitUpdate { ChatUiState(deliveryError = true) }
        }
    }

    /** Sends the picked [gif] as an image message marked as a GIPHY one. */
    fun sendGif(gif: GiphyItem) {
        val client = channelClient ?: return
        if (!maySend()) return
        val attachment = Attachment(
            type = "image",
            imageUrl = gif.url,
            thumbUrl = gif.thumbUrl(true),
            originalWidth = gif.originalWidth,
            originalHeight = gif.originalHeight,
            extraData = mapOf("isGiphy" to true),
        )
        viewModelScope.launch {
            val result = client.sendMessage(Message(cid = client.cid, attachments = listOf(attachment), replyMessageId = takeQuotedMessage()?.id)).await()
            if (result is CallResult.Failure) emitUpdate { ChatUiState(deliveryError = true) }
        }
    }

    /** Sends the picked [track] as a music card ("musicTrack": its title, artist, cover and the clip that plays). */
    fun sendMusic(track: DeezerItem) {
        val client = channelClient ?: return
        if (!maySend()) return
        val extra = mutableMapOf<String, Any>("customMessageType" to "musicTrack", "title" to track.musicName, "previewURL" to track.url)
        track.artistName?.let { extra["artistName"] = it }
        track.cover?.let { extra["albumCover"] = it }
        viewModelScope.launch {
            val result = client.sendMessage(Message(cid = client.cid, extraData = extra, replyMessageId = takeQuotedMessage()?.id)).await()
            if (result is CallResult.Failure) emitUpdate { ChatUiState(deliveryError = true) }
        }
    }

    /** Images picked to send, by message id, while they are copied, uploaded and sent. */
    val localImageMessages = LinkedHashMap<String, MessageComponents.LocalImage>()
    val localImageState = MutableStateFlow<List<MessageComponents.LocalImage>>(emptyList())

    /** The message the next one sent answers; taken once. */
    var quotedMessage: Message? = null

    fun takeQuotedMessage(): Message? = quotedMessage.also { quotedMessage = null }

    /** Sends the picked image at [uri] to this chat, answering [replyMessage]. */
    fun sendMedia(context: Context, uri: Uri, replyMessage: Message?) {
        val client = channelClient ?: return
        if (!maySend()) return
        val channel = Channel(id = client.channelId, type = client.channelType)
        viewModelScope.launch { uploadLocalImage(null, uri, context, channel, replyMessage) }
    }

    fun updateLocalImage(id: String, update: MessageComponents.LocalImage.() -> MessageComponents.LocalImage) {
        val image = localImageMessages[id] ?: return
        localImageMessages[id] = image.update()
        localImageState.value = localImageMessages.values.toList()
    }

    /** Uploads the copied image [id] as a chat image and sends it to [chatChannel] as an image message. */
    suspend fun sendLocalImage(id: String, chatChannel: Channel, replyMessage: Message?) {
        val image = localImageMessages[id] ?: return
        val client = channelClient ?: return
        val uploaded = withContext(Dispatchers.IO) {
            ChatFileUploader().uploadImage(chatChannel.type, chatChannel.id, UserContext.getCurrentUserId(), image.localUri.toFile())
        }
        val file = (uploaded as? CallResult.Success)?.value
        val sent = file?.let {
            updateLocalImage(id) { copy(uploadedUrl = it.thumbUrl ?: it.fileUrl) }
            val attachment = Attachment(
                type = "image",
                imageUrl = it.fileUrl,
                thumbUrl = it.thumbUrl,
                originalWidth = image.width,
                originalHeight = image.height,
                extraData = it.extraData,
            )
            client.sendMessage(Message(id = id, cid = client.cid, attachments = listOf(attachment), replyMessageId = replyMessage?.id)).await()
        }
        if (sent is CallResult.Success) {
            localImageMessages.remove(id)
            localImageState.value = localImageMessages.values.toList()
        } else {
            updateLocalImage(id) { copy(syncStatus = SyncStatus.FAILED_PERMANENTLY) }
            emitUpdate { ChatUiState(deliveryError = true) }
        }
    }

    /** Deletes the user's own [message] from a 1:1 chat. */
    fun deleteMessage(message: Message) {
        val client = channelClient ?: return
        viewModelScope.launch { client.deleteMessage(message.id).await() }
    }

    /** Sends a link someone shared into the chat. */
    fun sendShareLink(text: CharSequence) = sendMessage(text)

    /** Puts [reaction] on its message, or takes it back when [remove]. */
    fun sendReaction(reaction: Reaction, remove: Boolean) {
        val client = channelClient ?: return
        latestReactions[reaction.messageId] = reaction.type
        latestReactionTs = System.currentTimeMillis()
        pendingReactions[reaction.messageId] = if (remove) emptySet() else setOf(reaction.type)
        viewModelScope.launch {
            if (remove) client.deleteReaction(reaction.messageId, reaction.type).await()
            else client.sendReaction(reaction, enforceUnique = true).await()
        }
    }

    /** A tap on a message's info: translates it when it may be translated, for its coins (a refused charge translates nothing). */
    fun onMessageClick(message: MessageComponents) {
        if (message is MessageComponents.MessageData && message.canTranslate) {
            viewModelScope.launch {
                runCatching {
                    val charge = unnamed.RepositoryExecutor.execute(unnamed.UserApi::class.java) { ConsumeTranslationCoin(this@ChatViewModel)(it) }
                    if (!charge.error.handleError()) TranslateMessageAction(message, this@ChatViewModel).run()
                }
            }
        }
    }

    fun openProfile(userId: String) {
        Router.toUser(userId)
    }

    /** Ends the user's instant chat. */
    fun leaveInstantChat() {
        InstantChatTracker.close(false)
        emitUpdate { ChatUiState(loadState = LoadState.RESET) }
    }

    companion object {
        private const val PAGE_SIZE = 30

        /** Message id to the reaction the user sent last on it. */
        @JvmStatic
        fun reactionMap(model: ChatViewModel): Map<String, String> = model.latestReactions

        /** When the user sent a reaction last. */
        @JvmStatic
        fun lastSeenMillis(model: ChatViewModel): Long = model.latestReactionTs

        /** Message id to the reactions the user sent that the server has not echoed yet. */
        @JvmStatic
        fun reactionUserIds(model: ChatViewModel): Map<String, Set<String>> = model.pendingReactions

        @JvmStatic
        fun translationMap(model: ChatViewModel): MutableMap<String, String?> = model.translations

        /** User id to their role in the group. */
        @JvmStatic
        fun roleCache(model: ChatViewModel): MutableMap<String, String> = model.roles

        /** The date to show above [message]: its day when [last] was on another day. */
        @JvmStatic
        fun dateHeaderFor(model: ChatViewModel, message: Message, last: Message?): Date? {
            val time = message.getCreatedAtMillis()
            if (time <= 0L) return null
            if (last != null) {
                val a = Calendar.getInstance().apply { timeInMillis = last.getCreatedAtMillis() }
                val b = Calendar.getInstance().apply { timeInMillis = time }
                if (a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)) {
                    return null
                }
            }
            return Date(time)
        }

        @JvmStatic
        fun channelFlow(model: ChatViewModel): StateFlow<ChannelState?> = model.channelState ?: MutableStateFlow(null)

        @JvmStatic
        fun listStateFlow(model: ChatViewModel): StateFlow<List<MessageComponents>> = model.listState

        /** The first page of a friend chat is shown; [greet] when only the other user wrote so far. */
        @JvmStatic
        fun setPageFinished(model: ChatViewModel, greet: Boolean) {
            model.pageFinished = true
            if (greet) model.emitUpdate { ChatUiState(promptShow = true) }
        }

        @JvmStatic
        fun postAction(model: ChatViewModel, action: () -> Unit) {
            model.viewModelScope.launch { action() }
        }
    }
}
