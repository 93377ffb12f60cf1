/*
 * Turns one channel's messages and channel state into the ordered list of items the chat screen
 * draws. MessageListBuilder takes its inputs once, and build() then works in a fixed order. It
 * emits the header and system tip, classifies, groups and wraps each message, and then marks read
 * state and the translate tip on what it has built. Own messages still syncing, footers and
 * banners go at the end. Several steps also read and write ChatViewModel state (role cache,
 * page-finished flag, cost and load counters), so build changes the model as well as returning a
 * list.
 */
package pdb.app.chat

import android.os.SystemClock
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.SyncStatus
import pdb.app.common.UserContext
import pdb.app.wording.R
import unnamed.AppContext2
import pdb.app.im.api.ChatType
import unnamed.GraphemeSplitter
import unnamed.Log2
import unnamed.MessageComponents
import unnamed.MessageListExtra
import unnamed.buildReactionItems
import unnamed.getCommonInterest
import unnamed.getCreatedAtMillis
import unnamed.getCustomMessageType
import unnamed.getFullAllEmojiCount
import unnamed.getJoinGroupUserId
import unnamed.getReadChecked
import unnamed.getTranslatedText
import unnamed.isAudio
import unnamed.isDeleted
import unnamed.isImageAttachment
import unnamed.isLinkAttachment
import unnamed.isOwnChannelFromState
import unnamed.isPaperPlane
import unnamed.isPro
import unnamed.isRequestChannel

/**
 * Each build() call recomputes everything from these fields. Grouping compares every message with
 * the one at the previous index of messages, and the last emitted item is treated as the latest
 * message.
 */
class MessageListBuilder(
    private val model: ChatViewModel,
    private val msgListExtra: MessageListExtra,
    private val reads: List<io.getstream.chat.android.models.ChannelUserRead>,
    private val messages: List<io.getstream.chat.android.models.Message>,
    private val isProUser: Boolean,
    private val enableTranslation: Boolean,
) {

    /**
     * The elapsed time of the whole pass is measured here and added to the model's totals at the
     * end.
     */
    fun build(): List<MessageComponents> {
        val start = SystemClock.elapsedRealtime()
        val result = mutableListOf<MessageComponents>()
        // Own messages whose sync status is not COMPLETED are held here instead of in result, so
        // they are appended after every other message item, wherever they sat in messages.
        val pendingSelfMessages = mutableListOf<MessageComponents.MessageData>()

        // User header
        if (model.chatType.value != ChatType.GROUP) {
            // The prepared user item is preferred. Otherwise a User is assembled from channel
            // state, and with no channel state no header is added at all.
            val userItem = msgListExtra.userItem
            if (userItem != null) {
                result += MessageComponents.UserHeader(
                    user = userItem,
                    headerText = msgListExtra.extra,
                    useJustifiedText = model.chatType.value == ChatType.INSTANT,
                    isPro = model.channelStateFlow.value?.user?.isPro() ?: false,
                    isFull = model.isPro,
                )
            } else {
                model.channelStateFlow.value?.let {
                    result += MessageComponents.UserHeader(
                        user = pdb.app.repo.user.User(
                            it.id, "", it.image, null, it.name, null, null, null,
                            false, it.badges, it.timestamp, null,
                        ),
                        useJustifiedText = model.chatType.value == ChatType.INSTANT,
                        isPro = it.user?.isPro() ?: false,
                        isFull = model.isPro,
                    )
                }
            }
        }

        // Common interest
        if (model.chatType.value != ChatType.GROUP
            && !msgListExtra.commonInterests.isNullOrEmpty() && msgListExtra.commonInterests?.firstOrNull() != null
        ) {
        }

        // System tips
        if (msgListExtra.connectedThrough != null) {
            // Only the first non-null source in this chain (connectedThrough, fromContacts,
            // fromBubble, fromPaperPlane) produces a tip, so at most one SystemTip is emitted.
            val context = AppContext2.appContext()
            val contentDescription =
                context.getString(R.string.chat_connected_through_x, msgListExtra.connectedThrough!!)
            result += MessageComponents.SystemTip(contentDescription = contentDescription)
        } else if (msgListExtra.fromContacts != null) {
            val context = AppContext2.appContext()
            val contentDescription = context.getString(R.string.chat_from_contacts)
            result += MessageComponents.SystemTip(contentDescription = contentDescription, icon = true)
        } else if (msgListExtra.fromBubble != null) {
            result += MessageComponents.SystemTip(icon = true)
        } else if (msgListExtra.fromPaperPlane != null) {
            result += MessageComponents.SystemTip(iconPaper = true)
        }

        // Set once any incoming message is wrapped; the request footer further down requires it.
        var hasOtherUser = false
        // The last message that actually received a date header; dateHeaderFor compares against it
        // to decide whether a new header is due.
        var lastDateMessage: Message? = null

        // Find the other participant's read info
        val otherUserRead = reads.firstOrNull { it.user.id != UserContext.getCurrentUserId() }
        // With no read entry from another user this is -1, so isRead stays false for every message
        // with a non-negative creation time.
        val lastReadTime = otherUserRead?.lastRead?.time ?: -1L

        // Process each message
        for ((index, message) in messages.withIndex()) {
            // Shadowed messages produce no item, but they still serve as prevMessage for the
            // message after them, since grouping indexes the raw list.
            if (message.shadowed) continue
            val customType = message.getCustomMessageType()

            // System messages
            if (message.type == "system") {
                // Only a joinGroup message about someone other than the current user gets an
                // action (type 1001) with a greeting title; every other system message gets none.
                val action = if (customType == "joinGroup" && !UserContext.isCurrentUser(
                        message.getJoinGroupUserId()
                    )
                ) {
                    val context = AppContext2.appContext()
                    MessageComponents.ActionModel(
                        actionType = 1001,
                        title = context.getString(R.string.chat_group_joined_greet),
                        message = message,
                    )
                } else null

                // System messages bypass grouping, read marks, sync handling and date headers
                // entirely.
                result += MessageComponents.SimpleContentModel(
                    id = message.id,
                    text = message.text,
                    textStyle = message.extraData["style"] as? String,
                    actionModel = action
                )
                continue
            }

            // Determine message type
            val messageType = when {
                // Custom types are tested before deletion and attachments, so the order decides
                // ties. A message with both a link and an image attachment gets 2, and a deleted
                // plain message gets 0. Text-less messages whose attachments match none of the
                // earlier checks get 0 if any is a paper plane, otherwise 2147483646.
                customType == "awardMessage" -> 5
                customType == "musicTrack" -> 4
                customType == "groupChatInvitation" -> 2147483637
                customType == "irlMessage" -> 1
                message.isDeleted() -> 0
                message.attachments.any { it.isLinkAttachment() } -> 2
                message.attachments.any { it.isAudio() } -> 3
                message.attachments.any { it.isImageAttachment() } -> 1
                message.text.isEmpty() && message.attachments.isNotEmpty() -> {
                    if (message.attachments.any { it.isPaperPlane() }) {
                        0
                    } else {
                        2147483646
                    }
                }

                else -> 0
            }

            // Emoji count (true emoji grapheme count)
            val fullEmojiCount = if (messageType == 0) {
                // Counts emojis only when every grapheme is one: "😀😀" gives 2, "hi 😀" gives 0, and
                // empty text gives 0 because both lists are empty.
                val graphemes = GraphemeSplitter.split(message.text)
                val emojis = graphemes.filter { it.isEmoji }
                if (graphemes.size == emojis.size) emojis.size else 0
            } else 0

            // Grouping
            val isSelf = UserContext.isCurrentUser(message.user.id)
            // Taken from the raw list, so a shadowed or still-pending previous message also counts
            // here.
            val prevMessage = messages.getOrNull(index - 1)
            // True means the message starts a new group and may get a date header. It is false
            // only when the same user sent the previous non-system message within 5 minutes
            // (300000 ms): 4 minutes apart gives false, 6 minutes gives true. The first message
            // has no predecessor and gets true, as does every type 5 message.
            val samUser = if (messageType != 5) {
                val sameUser = message.user.id == prevMessage?.user?.id
                        && prevMessage?.type != "system"
                // The && short-circuits when sameUser is false, and sameUser needs a non-null
                // prevMessage, so the !! on the next line cannot throw.
                val closeInterval = sameUser &&
                    Math.abs(message.getCreatedAtMillis() - prevMessage!!.getCreatedAtMillis()) <= 5 * 60 * 1000
                !(sameUser && closeInterval)
            } else {
                true
            }
            // Only other people's messages in GROUP chats count here; this flag alone enables the
            // role lookup below.
            val groupChat = !isSelf && model.chatType.value == ChatType.GROUP

            // Reactions are merged with the model's latest local emoji, its timestamp and the
            // reacting users kept on the view model.
            val reactions = buildReactionItems(
                message = message,
                latestEmoji = ChatViewModel.reactionMap(model),
                latestEmojiTs = ChatViewModel.lastSeenMillis(model),
                reactionUserMap = ChatViewModel.reactionUserIds(model),
            )
            // Sync status - image messages with size and URL count as COMPLETED
            val syncStatus = if (message.isDeleted()) {
                // Deleted messages always count as COMPLETED, so they are never held back as
                // pending.
                SyncStatus.COMPLETED
            } else if (messageType == 1) {
                // Type 1 also covers irlMessage. When no image attachment exists, or it lacks a
                // positive size or a URL, the SDK status is kept.
                val imgAtt = message.attachments.find { it.isImageAttachment() }
                val preferCompleted =
                    imgAtt != null && imgAtt.fileSize > 0 && !imgAtt.imageUrl.isNullOrEmpty()
                if (preferCompleted) SyncStatus.COMPLETED else message.syncStatus
            } else {
                message.syncStatus
            }
            // Build MessageData
            val messageData = MessageComponents.MessageData(
                message = message,
                isSelf = isSelf,
                showDate = samUser,
                type = messageType,
                readBy = null,
                reactions = reactions,
                syncStatus = syncStatus,
                emojiCount = fullEmojiCount,
                isGroupChat = groupChat,
                isInstantChat = model.chatType.value == ChatType.INSTANT,
                canTranslate = if (messageType == 0 && message.getFullAllEmojiCount() <= 0) {
                    // Only plain type 0 messages with a non-positive full emoji count qualify.
                    // They are translatable when translation is enabled or a translation is
                    // already stored for the message id.
                    enableTranslation || !ChatViewModel.translationMap(model)[message.id].isNullOrEmpty()
                } else {
                    false
                },
                translatedText = ChatViewModel.translationMap(model)[message.id],
                userRole = if (groupChat) {
                    // A cache hit skips the member search. A found role is written back into the
                    // cache, but a miss is not cached, so unmatched senders are searched again on
                    // every build.
                    ChatViewModel.roleCache(model)[message.user.id] ?: run {
                        var roleMatch: String? = null
                        msgListExtra.groupMembers?.firstOrNull { member -> member.user.id == message.user.id }
                            ?.role?.also { info ->
                                roleMatch = info
                                ChatViewModel.roleCache(model)[message.user.id] = info
                            }
                        roleMatch
                    }
                } else {
                    null
                },
                isRead = isSelf && message.getCreatedAtMillis() <= lastReadTime
            )

            // Set before the pending check, but own messages never reach it, so pending status
            // does not matter here.
            if (!isSelf) hasOtherUser = true

            // Pending own messages get no date header in this loop; the first one gets a header
            // after the loop.
            if (isSelf && messageData.syncStatus != SyncStatus.COMPLETED) {
                pendingSelfMessages.add(messageData)
            } else {
                // Date header
                if (messageData.showDate) {
                    // Headers are considered only for group-starting messages, and lastDateMessage
                    // advances only when a header is really emitted.
                    val dateHeader = ChatViewModel.dateHeaderFor(this.model, message, lastDateMessage)
                    if (dateHeader != null) {
                        lastDateMessage = message
                        result += MessageComponents.DateHeader(dateHeader)
                    }
                }
                result += messageData
            }
        }

        // Captured before read marks, tips and pending messages are added. If the last item is a
        // header, tip or system item rather than MessageData, the read-status block below is
        // skipped.
        val lastMessage = result.lastOrNull()
        val pendingData = pendingSelfMessages.firstOrNull()
        var lastIndex = -1

        // Mark the last read own message with the reader
        if (otherUserRead != null
            && model.chatType.value != ChatType.GROUP && model.chatType.value != ChatType.INSTANT
        ) {
            // Pro users match the last own message created at or before lastReadTime. For non-pro
            // users the predicate is always false, so the second pass also requires getReadChecked
            // to be true.
            lastIndex = result.indexOfLast {
                isProUser && it is MessageComponents.MessageData && it.isSelf && it.isRead
            }
            if (lastIndex < 0) {
                lastIndex = result.indexOfLast {
                    it is MessageComponents.MessageData && it.isSelf &&
                            (it.message.getReadChecked() == true)
                            && it.isRead
                }
            }
            if (lastIndex >= 0) {
                val readIndex = lastIndex
                Log2.i { "lastReadTime: $lastReadTime, readIndex: $readIndex, size: ${result.size}" }
                // The cast holds because both predicates only match MessageData. copy replaces the
                // element without altering the original.
                val old = result[lastIndex] as MessageComponents.MessageData
                result[lastIndex] = old.copy(readBy = otherUserRead.user)
            }
        }

        // Flag the last incoming text or link message when it has no translation
        lastIndex = result.indexOfLast {
            it is MessageComponents.MessageData && !it.isSelf &&
                    (it.type == 0 || it.type == 2)
        }
        // Targets the last incoming text (0) or link (2) item. The tip is set only when the model
        // has no translation and the message does not already carry a translation it could show.
        if (lastIndex >= 0) {
            val old = result[lastIndex] as MessageComponents.MessageData
            if (old.translatedText.isNullOrEmpty()
                && !(old.canTranslate && !old.message.getTranslatedText().isNullOrEmpty())
            ) {
                result[lastIndex] = old.copy(showTranslateTip = true)
            }
        }

        // Show read status indicator
        if (model.chatType.value != ChatType.GROUP && model.chatType.value != ChatType.INSTANT
            && !isProUser
            && lastMessage is MessageComponents.MessageData
            && lastMessage.isSelf
            && System.currentTimeMillis() - lastMessage.createdAtMillis >= model.noticeDelayMinutes * 60_000L
            && model.userInfoFlow.value.isEnabled != true
        ) {
            // Reached only in one-to-one chats for non-pro users, when the last item is an own
            // message older than noticeDelayMinutes (5 minutes gives 300000 ms) and isEnabled is
            // not true. A read-checked message shows "not seen" only while the other side's
            // lastRead is earlier than it. Otherwise the reader-named text is shown with no time
            // comparison.
            if (lastMessage.message.getReadChecked() == true) {
                if (lastReadTime < lastMessage.message.getCreatedAtMillis()) {
                    result += MessageComponents.ReadStatus(
                        id = lastMessage.message.id,
                        text = AppContext2.applicationContext()
                            .getString(R.string.chat_read_not_seen),
                        notSeen = true,
                    )
                }
            } else {
                result += MessageComponents.ReadStatus(
                    id = lastMessage.message.id,
                    text = AppContext2.applicationContext()
                        .getString(
                            R.string.chat_x_read_your_message,
                            otherUserRead?.user?.name ?: "other size"
                        ),
                    notSeen = false,
                )
            }
        }

        // Only the first pending message is considered, and its header is computed against the
        // captured lastMessage rather than lastDateMessage, with null when that item is not a
        // message.
        pendingData?.apply {
            val dateHeader = ChatViewModel.dateHeaderFor(
                this@MessageListBuilder.model,
                message,
                (lastMessage as? MessageComponents.MessageData)?.message
            )
            if (dateHeader != null) {
                result.add(MessageComponents.DateHeader(dateHeader))
            }
        }

        // Pending self messages at end
        result.addAll(pendingSelfMessages)

        // Request model footer
        if (hasOtherUser
            && UserContext.isCurrentUser(ChatViewModel.channelFlow(model).value?.channelData?.value?.createdBy?.id)
            && ChatViewModel.channelFlow(model).value?.isRequestChannel() == true
        ) {
            // Added only when the current user created this request channel and at least one
            // incoming message was wrapped.
            val context = AppContext2.appContext()
            val name = model.channelStateFlow.value?.name ?: ""
            result += MessageComponents.RequestFooter(
                text = context.getString(R.string.chat_request_not_ready_to_caht_footer, name)
            )
        }

        // Expired chat footer
        if (model.chatType.value == ChatType.EXPIRED) {
            val context = AppContext2.appContext()
            val configs = model.userContext.userConfigState.value
            // Falls back to 14 days when the config has no chat settings.
            val days = configs.chatConfig?.expiredChannelDuration ?: 14
            val highlight =
                context.getString(R.string.chat_expired_footer_tips_highligh, days)
            result += MessageComponents.ExpiredFooter(
                text = context.getString(R.string.chat_expire_footer_tips, highlight),
                highlight = highlight
            )
        }

        // Scans backwards over at most 10 incoming message items and stops at the first own
        // message. Examples: 3 incoming and no own messages leave size 7, back 3, sum 10, so the
        // greet tip is shown. Two incoming after an own message leave size 8, back 3, sum 11, so
        // it is not. Finding 10 incoming, or a result of at most one item, always gives true.
        if (ChatViewModel.listStateFlow(model).value.isEmpty() && model.chatType.value == ChatType.FRIEND) {
            var index = result.lastIndex
            var size = 10
            while (size > 0 && index >= 0) {
                val it = result[index]
                if (it is MessageComponents.MessageData) {
                    if (!it.isSelf) {
                        size -= 1
                    } else {
                        break
                    }
                }
                index--
            }

            val isGreetTip = if (size > 0 && result.size > 1) {
                var back = 0
                for (it in result) {
                    if (it is MessageComponents.MessageData) {
                        back += 1
                    }
                }
                back + size == 10
            } else {
                true
            }
            // The flag is stored on the model, and a pro-user refresh is queued through postAction
            // rather than run inline.
            ChatViewModel.setPageFinished(model, isGreetTip)
            ChatViewModel.postAction(model) { model.updateProUser() }
        }

        // Request channels get one banner. The owner sees the super chat banner only when messages
        // is non-empty. The other side sees a received-request banner, titled with requestLabel
        // first, then the channel's common interest, then a generic title.
        val isSendRequest = model.channelState?.value?.isRequestChannel() == true
        if (isSendRequest) {
            val isShowSuperChat = model.channelState?.value?.isOwnChannelFromState() == true

            val bobbleCommonInterestsLabel = msgListExtra.requestLabel
                ?: model.channelState?.value?.channelData?.value?.getCommonInterest()
            if (isShowSuperChat) {
                if (messages.isNotEmpty()) {
                    result += MessageComponents.BannerItem(
                        title = AppContext2.appContext()
                            .getString(R.string.super_chat),
                        emoji = "💥",
                        contentDescription = AppContext2.appContext()
                            .getString(R.string.chat_banner_request_sent_super_chat_desc),
                        desc = null,
                        actionText = AppContext2.appContext().getString(R.string.chat_super_skip_the_line),
                        type = MessageComponents.BannerItem.Type.SentReqSupper
                    )
                }
            } else {
                val title = if (bobbleCommonInterestsLabel != null) {
                    AppContext2.appContext()
                        .getString(R.string.they_have_this_bobby_x, bobbleCommonInterestsLabel)
                } else {
                    AppContext2.appContext().getString(R.string.chat_banner_request_received)
                }
                result += MessageComponents.BannerItem(
                    title = title,
                    emoji = "👋",
                    contentDescription = AppContext2.appContext()
                        .getString(R.string.chat_banner_request_received_desc),
                    desc = AppContext2.appContext().getString(R.string.chat_banner_request_received_tips),
                    actionText = null,
                    type = MessageComponents.BannerItem.Type.ReceivedReq
                )
            }
        }

        // The cost accumulates into the model's running total alongside a load counter, so
        // averages can be derived across builds.
        val cost = SystemClock.elapsedRealtime() - start
        model.setTotalCost(model.totalCost + cost)
        model.setLoadCount(model.loadCount + 1)
        Log2.i { "message list build cost: ${cost}ms" }
        return result
    }
}
