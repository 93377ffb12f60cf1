// Part of the stand-in for the Stream Chat SDK (not served): a ChatBackend that keeps everything in
// memory for the life of the process.
package io.getstream.chat.android.client

import io.getstream.chat.android.client.events.ChannelDeletedEvent
import io.getstream.chat.android.client.events.ChannelHiddenEvent
import io.getstream.chat.android.client.events.ChannelTruncatedEvent
import io.getstream.chat.android.client.events.ChannelUpdatedEvent
import io.getstream.chat.android.client.events.ChannelVisibleEvent
import io.getstream.chat.android.client.events.ChatEvent
import io.getstream.chat.android.client.events.EventType
import io.getstream.chat.android.client.events.MemberAddedEvent
import io.getstream.chat.android.client.events.MemberRemovedEvent
import io.getstream.chat.android.client.events.MessageDeletedEvent
import io.getstream.chat.android.client.events.MessageReadEvent
import io.getstream.chat.android.client.events.MessageUpdatedEvent
import io.getstream.chat.android.client.events.NewMessageEvent
import io.getstream.chat.android.client.events.NotificationAddedToChannelEvent
import io.getstream.chat.android.client.events.NotificationChannelMutesUpdatedEvent
import io.getstream.chat.android.client.events.NotificationMarkReadEvent
import io.getstream.chat.android.client.events.NotificationMutesUpdatedEvent
import io.getstream.chat.android.client.events.ReactionDeletedEvent
import io.getstream.chat.android.client.events.ReactionNewEvent
import io.getstream.chat.android.client.events.TypingStartEvent
import io.getstream.chat.android.client.events.TypingStopEvent
import io.getstream.chat.android.client.events.UnknownEvent
import io.getstream.chat.android.client.events.UserPresenceChangedEvent
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.ChannelMute
import io.getstream.chat.android.models.ChannelUserRead
import io.getstream.chat.android.models.Device
import io.getstream.chat.android.models.FilterObject
import io.getstream.chat.android.models.Member
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.Mute
import io.getstream.chat.android.models.Reaction
import io.getstream.chat.android.models.SyncStatus
import io.getstream.chat.android.models.User
import io.getstream.chat.android.models.querysort.QuerySorter
import java.util.Date
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps users, channels (each with members, messages, reads, hidden and muted state and watchers),
 * user mutes, devices and flags in maps guarded by one lock. Each change is reported to subscribed
 * listeners as a ChatEvent paired with the set of user ids it is meant for. Most writing calls
 * build their result and events inside the lock and emit them after releasing it, while
 * sendMessage emits while still holding it. Channels are handed out through snapshot, a per-user
 * copy that carries that user's unread count, own reactions and hidden state. A user named only by
 * id is created on first reference.
 */
class InMemoryChatBackend : ChatBackend {

    private class ChannelRecord(var channel: Channel) {
        val members = LinkedHashMap<String, Member>()
        val messages = ArrayList<Message>()
        val reads = HashMap<String, ChannelUserRead>()
        val hiddenFor = HashSet<String>()
        val mutedBy = HashMap<String, Long?>()
        val watchers = LinkedHashSet<String>()
    }

    private val lock = Any()
    private val users = LinkedHashMap<String, User>()
    private val channels = LinkedHashMap<String, ChannelRecord>()
    private val messageChannel = HashMap<String, String>()
    private val userMutes = HashMap<String, MutableMap<String, Date>>()
    private val devices = HashMap<String, MutableList<Device>>()
    private val flags = ArrayList<Flag>()
    private val listeners = CopyOnWriteArrayList<ChatBackendListener>()

    private fun now() = Date()

    private fun emit(event: ChatEvent, recipients: Set<String>?) {
        listeners.forEach { it.onEvent(event, recipients) }
    }

    override fun subscribe(listener: ChatBackendListener): () -> Unit {
        listeners.add(listener)
        return { listeners.remove(listener) }
    }

    // Users

    private fun user(id: String): User = users[id] ?: User(id = id).also { users[id] = it }

    override fun upsertUser(user: User): User = synchronized(lock) {
        val old = users[user.id]
        val merged = if (old == null) user.copy(createdAt = user.createdAt ?: now()) else user.copy(
            name = user.name.ifEmpty { old.name },
            image = user.image.ifEmpty { old.image },
            role = user.role.ifEmpty { old.role },
            createdAt = old.createdAt,
            online = old.online,
            extraData = old.extraData + user.extraData
        )
        users[user.id] = merged.copy(updatedAt = now())
        users[user.id]!!
    }

    override fun getUser(userId: String): User? = synchronized(lock) { users[userId]?.let { withMutes(it) } }

    private fun withMutes(u: User): User {
        val mutes = userMutes[u.id].orEmpty().map { (target, at) -> Mute(u, user(target), at) }
        val channelMutes = channels.values.filter { it.mutedBy.containsKey(u.id) }.map { ChannelMute(u, it.channel, null, it.mutedBy[u.id]?.let(::Date)) }
        val unreadChannels = channels.values.count { r -> r.members.containsKey(u.id) && unread(r, u.id) > 0 }
        val total = channels.values.filter { it.members.containsKey(u.id) }.sumOf { unread(it, u.id) }
        return u.copy(mutes = mutes, channelMutes = channelMutes, unreadChannels = unreadChannels, totalUnreadCount = total)
    }

    override fun setOnline(userId: String, online: Boolean) {
        val event = synchronized(lock) {
            val u = user(userId)
            if (u.online == online) return
            val changed = u.copy(online = online, lastActive = now())
            users[userId] = changed
            UserPresenceChangedEvent(EventType.USER_PRESENCE_CHANGED, now(), null, changed)
        }
        emit(event, null)
    }

    override fun queryUsers(filter: FilterObject, offset: Int, limit: Int): List<User> = synchronized(lock) {
        users.values.filter { u -> filter.matches { userField(u, it) } }.drop(offset).take(limit)
    }

    private fun userField(u: User, name: String): Any? = when (name) {
        "id" -> u.id
        "name" -> u.name
        "role" -> u.role
        "online" -> u.online
        "banned" -> u.banned
        "created_at" -> u.createdAt
        "last_active" -> u.lastActive
        else -> u.extraData[name]
    }

    // Channels

    private fun record(cid: String): ChannelRecord =
        channels[cid] ?: throw IllegalArgumentException("Channel $cid does not exist")

    private fun unread(r: ChannelRecord, userId: String): Int {
        val last = r.reads[userId]?.lastRead ?: Date(0)
        return r.messages.count { it.user.id != userId && it.deletedAt == null && it.parentId == null && (it.createdAt ?: Date(0)).after(last) }
    }

    private fun snapshot(r: ChannelRecord, asUser: String, messageLimit: Int = 30, memberLimit: Int = 100): Channel {
        val hiddenBefore = r.reads[asUser]?.takeIf { r.hiddenFor.contains(asUser) }?.lastRead
        val visible = r.messages.filter { it.parentId == null || it.showInChannel }
        val members = r.members.values.map { m -> m.copy(user = users[m.userId] ?: m.user) }
        return r.channel.copy(
            messages = visible.takeLast(messageLimit.coerceAtLeast(0)).map { ownReactionsFor(it, asUser) },
            members = members.take(memberLimit.coerceAtLeast(0)),
            memberCount = r.members.size,
            watchers = r.watchers.mapNotNull { users[it] },
            watcherCount = r.watchers.size,
            read = r.reads.values.toList(),
            unreadCount = unread(r, asUser),
            hidden = r.hiddenFor.contains(asUser),
            hiddenMessagesBefore = hiddenBefore,
            lastMessageAt = r.messages.lastOrNull { it.deletedAt == null && it.parentId == null }?.createdAt,
            membership = members.firstOrNull { it.userId == asUser }
        )
    }

    private fun ownReactionsFor(m: Message, asUser: String): Message =
        m.copy(ownReactions = m.latestReactions.filter { it.fetchUserId() == asUser })

    private fun channelField(r: ChannelRecord, asUser: String, name: String): Any? {
        val c = r.channel
        return when (name) {
            "type" -> c.type
            "id" -> c.id
            "cid" -> c.cid
            "name" -> c.name
            "image" -> c.image
            "frozen" -> c.frozen
            "team" -> c.team
            "created_at" -> c.createdAt
            "updated_at" -> c.updatedAt
            "last_message_at" -> r.messages.lastOrNull()?.createdAt
            "last_updated" -> r.messages.lastOrNull()?.createdAt ?: c.createdAt
            "created_by_id" -> c.createdBy.id
            "members" -> r.members.keys.toList()
            "member_count" -> r.members.size
            "member.user.name", "member.name" -> r.members.keys.map { users[it]?.name ?: "" }
            "hidden" -> r.hiddenFor.contains(asUser)
            "muted" -> r.mutedBy.containsKey(asUser)
            "joined" -> r.members.containsKey(asUser)
            "has_unread" -> unread(r, asUser) > 0
            "unread_count" -> unread(r, asUser)
            else -> c.extraData[name]
        }
    }

    override fun queryChannels(
        asUser: String, filter: FilterObject, sort: QuerySorter<Channel>?, offset: Int, limit: Int,
        messageLimit: Int, memberLimit: Int
    ): List<Channel> = synchronized(lock) {
        // Hidden channels are left out unless the filter asks about "hidden" itself.
        val asksHidden = filter.toString().contains("fieldName=hidden")
        val found = channels.values
            .filter { r -> asksHidden || !r.hiddenFor.contains(asUser) }
            .filter { r -> filter.matches { channelField(r, asUser, it) } }
            .map { snapshot(it, asUser, messageLimit, memberLimit) }
        val sorted = if (sort != null) found.sortedWith(sort.comparator) else found.sortedByDescending { it.lastMessageAt ?: it.createdAt }
        sorted.drop(offset).take(limit)
    }

    override fun getChannel(asUser: String, cid: String, messageLimit: Int, memberLimit: Int): Channel? = synchronized(lock) {
        channels[cid]?.let { r ->
            r.watchers.add(asUser)
            snapshot(r, asUser, messageLimit, memberLimit)
        }
    }

    override fun createChannel(asUser: String, type: String, id: String, memberIds: List<String>, extraData: Map<String, Any>): Channel {
        val events = ArrayList<Pair<ChatEvent, Set<String>?>>()
        val channelId = id.ifEmpty { "!members-" + (memberIds + asUser).distinct().sorted().joinToString("-").hashCode().toUInt().toString(16) }
        val cid = "$type:$channelId"
        val result = synchronized(lock) {
            val existing = channels[cid]
            val r = existing ?: ChannelRecord(
                Channel(
                    id = channelId, type = type,
                    name = extraData["name"]?.toString() ?: "",
                    image = extraData["image"]?.toString() ?: "",
                    createdAt = now(), updatedAt = now(), createdBy = user(asUser),
                    extraData = extraData - "name" - "image"
                )
            ).also { channels[cid] = it }
            for (uid in (memberIds + asUser).distinct()) {
                if (!r.members.containsKey(uid)) {
                    val m = Member(user = user(uid), createdAt = now(), updatedAt = now(), channelRole = if (uid == asUser && existing == null) "owner" else "channel_member")
                    r.members[uid] = m
                    r.reads[uid] = ChannelUserRead(user(uid), now(), 0, now())
                    if (existing != null) events += MemberAddedEvent(EventType.MEMBER_ADDED, now(), null, user(asUser), cid, type, channelId, m) to r.members.keys.toSet()
                    events += NotificationAddedToChannelEvent(EventType.NOTIFICATION_ADDED_TO_CHANNEL, now(), null, cid, type, channelId, snapshot(r, uid), m) to setOf(uid)
                }
            }
            snapshot(r, asUser)
        }
        events.forEach { (e, to) -> emit(e, to) }
        return result
    }

    private fun channelUpdated(r: ChannelRecord, message: Message? = null): Pair<ChatEvent, Set<String>> {
        val c = r.channel
        return ChannelUpdatedEvent(EventType.CHANNEL_UPDATED, now(), null, c.cid, c.type, c.id, message, snapshot(r, c.createdBy.id)) to r.members.keys.toSet()
    }

    override fun updateChannel(asUser: String, cid: String, set: Map<String, Any>, unset: List<String>): Channel {
        val (result, event) = synchronized(lock) {
            val r = record(cid)
            var c = r.channel
            set["name"]?.let { c = c.copy(name = it.toString()) }
            set["image"]?.let { c = c.copy(image = it.toString()) }
            set["frozen"]?.let { c = c.copy(frozen = it == true || it.toString() == "true") }
            val extra = c.extraData.toMutableMap()
            set.filterKeys { it != "name" && it != "image" && it != "frozen" }.forEach { (k, v) -> extra[k] = v }
            unset.forEach { extra.remove(it) }
            r.channel = c.copy(extraData = extra, updatedAt = now())
            snapshot(r, asUser) to channelUpdated(r)
        }
        emit(event.first, event.second)
        return result
    }

    override fun deleteChannel(asUser: String, cid: String): Channel {
        val (result, to) = synchronized(lock) {
            val r = record(cid)
            channels.remove(cid)
            r.messages.forEach { messageChannel.remove(it.id) }
            snapshot(r, asUser).copy(deletedAt = now()) to r.members.keys.toSet()
        }
        emit(ChannelDeletedEvent(EventType.CHANNEL_DELETED, now(), null, cid, result.type, result.id, result, user(asUser)), to)
        return result
    }

    override fun truncateChannel(asUser: String, cid: String): Channel {
        val (result, to) = synchronized(lock) {
            val r = record(cid)
            r.messages.forEach { messageChannel.remove(it.id) }
            r.messages.clear()
            snapshot(r, asUser) to r.members.keys.toSet()
        }
        emit(ChannelTruncatedEvent(EventType.CHANNEL_TRUNCATED, now(), null, cid, result.type, result.id, user(asUser), null, result), to)
        return result
    }

    override fun addMembers(asUser: String, cid: String, memberIds: List<String>): Channel {
        val r = synchronized(lock) { record(cid) }
        return createChannel(asUser, r.channel.type, r.channel.id, memberIds, emptyMap())
    }

    override fun removeMembers(asUser: String, cid: String, memberIds: List<String>): Channel {
        val events = ArrayList<Pair<ChatEvent, Set<String>>>()
        val result = synchronized(lock) {
            val r = record(cid)
            val before = r.members.keys.toSet()
            for (uid in memberIds) {
                val m = r.members.remove(uid) ?: continue
                r.reads.remove(uid)
                r.watchers.remove(uid)
                events += MemberRemovedEvent(EventType.MEMBER_REMOVED, now(), null, user(uid), cid, r.channel.type, r.channel.id, m) to before
            }
            snapshot(r, asUser)
        }
        events.forEach { (e, to) -> emit(e, to) }
        return result
    }

    /** Marks the members in [banned] as banned and the others not (a group's ban list); a banned member stays and cannot write. */
    fun setBanned(cid: String, banned: Set<String>) {
        val event = synchronized(lock) {
            val r = channels[cid] ?: return
            if (r.members.all { (id, m) -> m.banned == id in banned }) return
            r.members.replaceAll { id, m -> m.copy(banned = id in banned) }
            channelUpdated(r)
        }
        emit(event.first, event.second)
    }

    override fun queryMembers(
        asUser: String, cid: String, offset: Int, limit: Int, filter: FilterObject,
        sort: QuerySorter<Member>?, members: List<Member>
    ): List<Member> = synchronized(lock) {
        val r = record(cid)
        val all = r.members.values.map { m -> m.copy(user = users[m.userId] ?: m.user) }
        val wanted = members.map { it.userId }.toSet()
        val found = all.filter { m -> (wanted.isEmpty() || m.userId in wanted) && filter.matches { memberField(m, it) } }
        val sorted = if (sort != null) found.sortedWith(sort.comparator) else found
        sorted.drop(offset).take(if (limit <= 0) Int.MAX_VALUE else limit)
    }

    private fun memberField(m: Member, name: String): Any? = when (name) {
        "id", "user_id" -> m.userId
        "name" -> m.user.name
        "channel_role", "role" -> m.role
        "banned" -> m.banned
        "invite" -> m.isInvited
        "created_at" -> m.createdAt
        else -> m.extraData[name] ?: m.user.extraData[name]
    }

    // Messages

    private fun storeMessage(r: ChannelRecord, message: Message) {
        val i = r.messages.indexOfFirst { it.id == message.id }
        if (i >= 0) r.messages[i] = message else r.messages.add(message)
        messageChannel[message.id] = r.channel.cid
    }

    private fun findMessage(messageId: String): Pair<ChannelRecord, Message> {
        val cid = messageChannel[messageId] ?: throw IllegalArgumentException("Message $messageId does not exist")
        val r = record(cid)
        return r to (r.messages.firstOrNull { it.id == messageId } ?: throw IllegalArgumentException("Message $messageId does not exist"))
    }

    override fun sendMessage(asUser: String, cid: String, message: Message): Message {
        val result = synchronized(lock) {
            val r = record(cid)
            require(r.members.containsKey(asUser) || r.channel.type == "livestream") { "User $asUser is not a member of $cid" }
            require(r.members[asUser]?.banned != true) { "User $asUser is banned from $cid" }
            val created = now()
            val replyTo = message.replyMessageId?.let { id -> r.messages.firstOrNull { it.id == id } }
            val stored = message.copy(
                id = message.id.ifEmpty { UUID.randomUUID().toString() },
                cid = cid,
                user = user(asUser),
                type = message.type.ifEmpty { "regular" },
                createdAt = created,
                updatedAt = created,
                syncStatus = SyncStatus.COMPLETED,
                replyTo = replyTo ?: message.replyTo,
                mentionedUsers = message.mentionedUsersIds.map { user(it) }
            )
            storeMessage(r, stored)
            message.parentId?.let { pid ->
                r.messages.firstOrNull { it.id == pid }?.let { parent ->
                    storeMessage(r, parent.copy(replyCount = parent.replyCount + 1, threadParticipants = (parent.threadParticipants + user(asUser)).distinctBy { it.id }))
                }
            }
            r.reads[asUser] = ChannelUserRead(user(asUser), created, 0, created, stored.id)
            // A new message brings a hidden channel back for everyone.
            r.hiddenFor.clear()
            r.channel = r.channel.copy(lastMessageAt = created, updatedAt = created)
            val to = r.members.keys.toSet() + r.watchers
            val c = r.channel
            // Sent while the message is stored, so messages from different senders reach subscribers in their order.
            emit(NewMessageEvent(EventType.MESSAGE_NEW, created, null, user(asUser), cid, c.type, c.id, stored, r.watchers.size), to)
            stored
        }
        return result
    }

    private fun messageUpdated(r: ChannelRecord, m: Message, asUser: String): Pair<ChatEvent, Set<String>> =
        MessageUpdatedEvent(EventType.MESSAGE_UPDATED, now(), null, user(asUser), r.channel.cid, r.channel.type, r.channel.id, m) to (r.members.keys + r.watchers)

    override fun updateMessage(asUser: String, message: Message): Message {
        val (result, event) = synchronized(lock) {
            val (r, old) = findMessage(message.id)
            val updated = old.copy(
                text = message.text, attachments = message.attachments, extraData = message.extraData,
                mentionedUsersIds = message.mentionedUsersIds, pinned = message.pinned, updatedAt = now()
            )
            storeMessage(r, updated)
            updated to messageUpdated(r, updated, asUser)
        }
        emit(event.first, event.second)
        return result
    }

    override fun partialUpdateMessage(asUser: String, messageId: String, set: Map<String, Any>, unset: List<String>): Message {
        val (result, event) = synchronized(lock) {
            val (r, old) = findMessage(messageId)
            var m = old
            set["text"]?.let { m = m.copy(text = it.toString()) }
            set["pinned"]?.let { m = m.copy(pinned = it == true) }
            val extra = m.extraData.toMutableMap()
            set.filterKeys { it != "text" && it != "pinned" }.forEach { (k, v) -> extra[k] = v }
            unset.forEach { extra.remove(it) }
            m = m.copy(extraData = extra, updatedAt = now())
            storeMessage(r, m)
            m to messageUpdated(r, m, asUser)
        }
        emit(event.first, event.second)
        return result
    }

    override fun deleteMessage(asUser: String, messageId: String, hard: Boolean): Message {
        val (result, event) = synchronized(lock) {
            val (r, old) = findMessage(messageId)
            val deleted = old.copy(deletedAt = now(), type = "deleted", updatedAt = now())
            if (hard) {
                r.messages.removeAll { it.id == messageId }
                messageChannel.remove(messageId)
            } else {
                storeMessage(r, deleted)
            }
            val c = r.channel
            deleted to (MessageDeletedEvent(EventType.MESSAGE_DELETED, now(), null, user(asUser), c.cid, c.type, c.id, deleted, hard) to (r.members.keys + r.watchers))
        }
        emit(event.first, event.second)
        return result
    }

    override fun getMessage(asUser: String, messageId: String): Message = synchronized(lock) {
        ownReactionsFor(findMessage(messageId).second, asUser)
    }

    override fun getReplies(asUser: String, parentId: String, limit: Int): List<Message> = synchronized(lock) {
        val (r, _) = findMessage(parentId)
        r.messages.filter { it.parentId == parentId }.takeLast(limit).map { ownReactionsFor(it, asUser) }
    }

    override fun flagMessage(asUser: String, messageId: String, reason: String?, customData: Map<String, String>): Flag = synchronized(lock) {
        findMessage(messageId)
        Flag(user(asUser), messageId, reason, customData).also { flags.add(it) }
    }

    // Reactions

    override fun sendReaction(asUser: String, reaction: Reaction, enforceUnique: Boolean): Reaction {
        val (result, event) = synchronized(lock) {
            val (r, old) = findMessage(reaction.messageId)
            val stored = reaction.copy(user = user(asUser), userId = asUser, createdAt = now(), updatedAt = now(), syncStatus = SyncStatus.COMPLETED)
            val kept = old.latestReactions.filterNot { it.fetchUserId() == asUser && (enforceUnique || it.type == reaction.type) }
            val all = kept + stored
            val m = old.copy(
                latestReactions = all,
                reactionCounts = all.groupingBy { it.type }.eachCount(),
                reactionScores = all.groupBy { it.type }.mapValues { (_, v) -> v.sumOf { it.score } }
            )
            storeMessage(r, m)
            val c = r.channel
            stored to (ReactionNewEvent(EventType.REACTION_NEW, now(), null, user(asUser), c.cid, c.type, c.id, m, stored) to (r.members.keys + r.watchers))
        }
        emit(event.first, event.second)
        return result
    }

    override fun deleteReaction(asUser: String, messageId: String, reactionType: String): Message {
        val (result, event) = synchronized(lock) {
            val (r, old) = findMessage(messageId)
            val removed = old.latestReactions.firstOrNull { it.fetchUserId() == asUser && it.type == reactionType }
                ?: Reaction(messageId = messageId, type = reactionType, user = user(asUser), userId = asUser)
            val all = old.latestReactions - removed
            val m = old.copy(
                latestReactions = all,
                reactionCounts = all.groupingBy { it.type }.eachCount(),
                reactionScores = all.groupBy { it.type }.mapValues { (_, v) -> v.sumOf { it.score } }
            )
            storeMessage(r, m)
            val c = r.channel
            m to (ReactionDeletedEvent(EventType.REACTION_DELETED, now(), null, user(asUser), c.cid, c.type, c.id, m, removed) to (r.members.keys + r.watchers))
        }
        emit(event.first, event.second)
        return ownReactionsFor(result, asUser)
    }

    // Per-user channel state

    override fun markRead(asUser: String, cid: String) {
        val events = synchronized(lock) {
            val r = record(cid)
            val at = now()
            r.reads[asUser] = ChannelUserRead(user(asUser), at, 0, at, r.messages.lastOrNull()?.id)
            val c = r.channel
            val me = withMutes(user(asUser))
            listOf(
                MessageReadEvent(EventType.MESSAGE_READ, at, null, user(asUser), cid, c.type, c.id) to r.members.keys.toSet(),
                NotificationMarkReadEvent(EventType.NOTIFICATION_MARK_READ, at, null, user(asUser), cid, c.type, c.id, me.totalUnreadCount, me.unreadChannels) to setOf(asUser)
            )
        }
        events.forEach { (e, to) -> emit(e, to) }
    }

    override fun markAllRead(asUser: String) {
        val cids = synchronized(lock) { channels.values.filter { it.members.containsKey(asUser) }.map { it.channel.cid } }
        cids.forEach { markRead(asUser, it) }
    }

    private fun mutesUpdated(asUser: String) =
        NotificationChannelMutesUpdatedEvent(EventType.NOTIFICATION_CHANNEL_MUTES_UPDATED, now(), null, withMutes(user(asUser)))

    override fun muteChannel(asUser: String, cid: String, expirationMillis: Long?) {
        val event = synchronized(lock) {
            record(cid).mutedBy[asUser] = expirationMillis?.let { System.currentTimeMillis() + it }
            mutesUpdated(asUser)
        }
        emit(event, setOf(asUser))
    }

    override fun unmuteChannel(asUser: String, cid: String) {
        val event = synchronized(lock) {
            record(cid).mutedBy.remove(asUser)
            mutesUpdated(asUser)
        }
        emit(event, setOf(asUser))
    }

    override fun muteUser(asUser: String, targetId: String) {
        val event = synchronized(lock) {
            userMutes.getOrPut(asUser) { LinkedHashMap() }[targetId] = now()
            NotificationMutesUpdatedEvent(EventType.NOTIFICATION_MUTES_UPDATED, now(), null, withMutes(user(asUser)))
        }
        emit(event, setOf(asUser))
    }

    override fun unmuteUser(asUser: String, targetId: String) {
        val event = synchronized(lock) {
            userMutes[asUser]?.remove(targetId)
            NotificationMutesUpdatedEvent(EventType.NOTIFICATION_MUTES_UPDATED, now(), null, withMutes(user(asUser)))
        }
        emit(event, setOf(asUser))
    }

    override fun hideChannel(asUser: String, cid: String, clearHistory: Boolean) {
        val event = synchronized(lock) {
            val r = record(cid)
            r.hiddenFor.add(asUser)
            if (clearHistory) {
                val at = now()
                r.reads[asUser] = ChannelUserRead(user(asUser), at, 0, at, r.messages.lastOrNull()?.id)
            }
            ChannelHiddenEvent(EventType.CHANNEL_HIDDEN, now(), null, cid, r.channel.type, r.channel.id, user(asUser), clearHistory)
        }
        emit(event, setOf(asUser))
    }

    override fun showChannel(asUser: String, cid: String) {
        val event = synchronized(lock) {
            val r = record(cid)
            r.hiddenFor.remove(asUser)
            ChannelVisibleEvent(EventType.CHANNEL_VISIBLE, now(), null, cid, r.channel.type, r.channel.id, user(asUser))
        }
        emit(event, setOf(asUser))
    }

    override fun typing(asUser: String, cid: String, parentId: String?, start: Boolean) {
        val (event, to) = synchronized(lock) {
            val r = record(cid)
            val c = r.channel
            val e: ChatEvent = if (start) {
                TypingStartEvent(EventType.TYPING_START, now(), null, user(asUser), cid, c.type, c.id, parentId)
            } else {
                TypingStopEvent(EventType.TYPING_STOP, now(), null, user(asUser), cid, c.type, c.id, parentId)
            }
            e to (r.members.keys + r.watchers - asUser)
        }
        emit(event, to)
    }

    override fun sendEvent(asUser: String, cid: String, eventType: String, extraData: Map<Any, Any>): ChatEvent {
        val (event, to) = synchronized(lock) {
            val r = record(cid)
            UnknownEvent(eventType, now(), null, user(asUser), extraData + mapOf("cid" to cid, "type" to eventType)) to (r.members.keys + r.watchers)
        }
        emit(event, to)
        return event
    }

    // Devices

    override fun addDevice(asUser: String, device: Device) {
        synchronized(lock) {
            val list = devices.getOrPut(asUser) { ArrayList() }
            list.removeAll { it.token == device.token }
            list.add(device)
        }
    }

    override fun deleteDevice(asUser: String, device: Device) {
        synchronized(lock) { devices[asUser]?.removeAll { it.token == device.token } }
    }

    override fun getDevices(asUser: String): List<Device> = synchronized(lock) { devices[asUser].orEmpty().toList() }
}
