// Chats of the stand-in backend (see Server.kt): 1:1 chat channels and chat credentials, group chats, instant chats, paper planes.
// The chat server is here too (/chat/rpc/{call}, /chat/connect): channels, members, messages, reactions, reads, mutes, hides and
// events live in Store.chat; the app's chat client reaches it through the SDK stand-in's RemoteChatBackend, and the channels the
// backend opens for 1:1 chats, groups and instant chats are made there.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.getstream.chat.android.client.ChatWire
import io.getstream.chat.android.client.RemoteChatBackend
import io.getstream.chat.android.client.events.ChatEvent
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import java.lang.reflect.InvocationTargetException
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The API key is a fixed constant in this stub; Stream Chat issues each app its own key.
 */
const val CHAT_API_KEY = "stubchatkey"
/** Chat requests (chats not accepted yet) a user who is not premium may have open at once; E403151 past it. */
const val REQUEST_LIMIT = 5
/**
 * User tokens are signed with a secret drawn fresh on each start, so a token from an earlier run
 * fails chatTokenUser. Stream Chat signs user tokens with the app's fixed API secret, so they stay
 * valid across server restarts.
 */
private val chatSecret = java.util.UUID.randomUUID().toString().toByteArray()

/** A signed HS256 chat user token (`user_id` claim). */
fun chatToken(userId: String): String {
    val enc = Base64.getUrlEncoder().withoutPadding()
    val head = enc.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
    val body = enc.encodeToString(gson.toJson(mapOf("user_id" to userId)).toByteArray())
    val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(chatSecret, "HmacSHA256")) }
    return "$head.$body." + enc.encodeToString(mac.doFinal("$head.$body".toByteArray()))
}

/** The user id of a chat token this server signed, else null. */
fun chatTokenUser(token: String): String? {
    val parts = token.trim().split('.')
    if (parts.size != 3) return null
    val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(chatSecret, "HmacSHA256")) }
    val sig = Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal("${parts[0]}.${parts[1]}".toByteArray()))
    if (!java.security.MessageDigest.isEqual(sig.toByteArray(), parts[2].toByteArray())) return null
    return runCatching { JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[1]))).asJsonObject.get("user_id").asString }.getOrNull()
}

/** The chat server's copy of [u] (name and avatar as the app shows them). */
fun Call.chatUser(u: User) = store.chat.upsertUser(io.getstream.chat.android.models.User(id = u.id, name = u.username,
    image = img(u.imageKey)?.get("picURL")?.toString() ?: ""))

/**
 * Opens the chat channel [type]:[id] for [members] (the first one creates it), or adds those missing. 1:1 channels
 * ("messaging") carry chatType (request, friend or instant), blur (a request its receiver, not premium, has not
 * revealed) and source; group channels ("livestream") their groupChatId.
 */
fun Call.openChannel(id: String, members: List<String>, extra: Map<String, Any> = emptyMap(), type: String = "messaging") {
    members.forEach { uid -> store.users[uid]?.let { chatUser(it) } }
    store.chat.createChannel(members.first(), type, id, members, extra)
}

fun Call.openChat(ch: Chat) = openChannel(ch.id, listOf(ch.from, ch.to),
    mapOf("chatType" to (if (ch.instant) "instant" else if (ch.accepted) "friend" else "request"),
        "blur" to blurNow(ch)) + (ch.source?.let { mapOf("source" to it) } ?: emptyMap()))

/** A request is blurred while it is not revealed and its receiver is not premium, as they are when the server answers. */
fun Call.blurNow(ch: Chat) = !ch.instant && !ch.accepted && store.users[ch.to]?.isPro != true

/** A chat call's [result] with each 1:1 channel's blur as it is now, not as it was when the request was made. */
fun Call.withBlurNow(result: Any?): Any? = when (result) {
    is io.getstream.chat.android.models.Channel ->
        store.chats[result.id]?.takeIf { result.type == "messaging" }?.let { result.copy(extraData = result.extraData + ("blur" to blurNow(it))) } ?: result
    is List<*> -> result.map { withBlurNow(it) }
    else -> result
}

fun Call.syncGroupChannel(g: Group) {
    if (g.members.isEmpty()) return
    val cid = "livestream:${g.id}"
    val owner = g.members.entries.firstOrNull { it.value == "admin" }?.key ?: g.members.keys.first()
    openChannel(g.id, listOf(owner) + g.members.keys.filter { it != owner }, mapOf("name" to g.name, "groupChatId" to g.id), "livestream")
    // A banned member stays in the channel, marked banned (the chat server's ban); an unbanned one leaves it.
    val stale = store.chat.getChannel(owner, cid, 0, 1000)?.members?.map { it.user.id }.orEmpty().filter { it !in g.members && it !in g.banned }
    if (stale.isNotEmpty()) store.chat.removeMembers(owner, cid, stale)
    store.chat.setBanned(cid, g.banned)
}

fun Call.chatInfo(ch: Chat): Map<String, Any?> {
    val u = me
    val other = store.user(if (ch.from == u.id) ch.to else ch.from)
    // The age gate's banners: the viewer's or the other's birth year not on record.
    val banners = listOfNotNull(mapOf("type" to "myAgeNotRecordWarning").takeIf { u.birthYear == null }, mapOf("type" to "ageNotRecordWarning").takeIf { other.birthYear == null })
    return mapOf("id" to ch.id, "apiKey" to CHAT_API_KEY, "token" to chatToken(u.id), "banners" to banners,
        "chatChannelInfo" to mapOf("channelID" to ch.id, "channelType" to "messaging", "type" to "messaging",
            "createDate" to ch.createdAt, "creator" to ch.from, "id" to ch.id, "lastMessageDate" to null),
        "currentUser" to userView(u), "targetUser" to userView(other), "accept" to ch.accepted, "accepted" to ch.accepted,
        "stopTimestamp" to null, "randomImages" to emptyList<Any>(), "progress" to 0, "instantChatInviteText" to null)
}

fun Call.chatWith(other: String): Chat? {
    val u = me.id
    return store.chats.values.firstOrNull { !it.instant && ((it.from == u && it.to == other) || (it.from == other && it.to == u)) }
}

fun Call.group(): Group = store.groups[p("id").ifEmpty { p("groupId") }] ?: throw ApiFail("E40401", "group not found")

val rolePermissions = mapOf("admin" to listOf("edit", "invite", "ban", "edit_mods", "edit_members", "transfer", "disband", "delete_message", "convert"),
    "mod" to listOf("invite", "ban", "edit_members", "delete_message"), "member" to listOf("invite"))

fun Call.need(g: Group, perm: String): User {
    val u = me
    if (perm !in rolePermissions[g.members[u.id]].orEmpty()) throw ApiFail("E40300", "not allowed")
    return u
}

fun Call.groupChat(g: Group) = mapOf("id" to g.id, "name" to g.name, "description" to g.description, "icon" to (g.icon?.let { mapOf("picURL" to fileUrl(it)) } ?: staticImg("group_${g.id}")),
    "language" to mapOf("id" to g.languageId, "name" to (languages[g.languageId] ?: g.languageId)), "topic" to groupTopics.firstOrNull { it["id"] == g.topicId },
    "groupChatType" to g.type, "channelType" to "livestream", "channelID" to g.id, "relatedSource" to g.relatedSource, "memberCount" to g.members.size,
    "members" to g.members.mapNotNull { (id, role) -> store.users[id]?.let { mapOf("isPending" to false, "role" to role, "user" to userView(it)) } },
    "lastMessage" to mapOf("text" to (g.messages.lastOrNull()?.get("text") as? String)))

fun Call.groupInfo(g: Group): Map<String, Any?> {
    val role = viewer?.let { g.members[it.id] }
    return mapOf("id" to g.id, "groupChat" to groupChat(g), "needWatch" to (role == null), "permissions" to rolePermissions[role].orEmpty(), "showAward" to true)
}

fun Call.applyGroupBody(g: Group) {
    str("name")?.let { if (it.isBlank() || it.length > 40) throw ApiFail("E40000", "bad name"); g.name = it }
    str("description")?.let { g.description = it }
    str("icon")?.let { g.icon = runCatching { gson.fromJson(it, Map::class.java)["key"]?.toString() }.getOrNull() ?: it }
    str("languageID")?.let { g.languageId = it }
    str("topicID")?.let { g.topicId = it }
    str("groupChatType")?.let { g.type = it }
}

fun chatRoutes(s: StubServer) = with(s.router) {
    // IMAPI
    get("/api/v2/chats/currentUserInfo") { c -> val u = c.me; ok(mapOf("apiKey" to CHAT_API_KEY, "id" to u.id, "name" to u.username, "avatar" to c.img(u.imageKey), "token" to chatToken(u.id))) }
    get("/api/v2/summary/chat_make_friends") { c ->
        ok(mapOf("visibility" to true, "lastBubbleCreateDate" to null, "results" to listOf(mapOf("type" to "bubble", "title" to "Happy bubble", "description" to "Find people like you",
            "lottie" to "", "targetLink" to "pdb://bubble", "color" to 0xFF8A65, "remain" to null))))
    }
    get("/api/v2/summary/bubbles") { c -> ok(mapOf("type" to "bubble", "title" to "Happy bubble", "description" to (c.viewer?.bubble ?: "Send a bubble"),
        "lottie" to "", "targetLink" to "pdb://bubble", "color" to 0xFF8A65, "remain" to null)) }
    post("/api/v2/chats/create") { c ->
        val u = c.me
        val to = c.store.user(c.str("targetUserID").orEmpty())
        if (to.id == u.id) throw ApiFail("E40000", "cannot chat with yourself")
        if ((to.id to u.id) in c.store.blocks || (u.id to to.id) in c.store.blocks) throw ApiFail("E40300", "blocked")
        if (!u.isPro && c.chatWith(to.id) == null && (to.id to u.id) !in c.store.follows && c.store.chats.values.count { it.from == u.id && !it.accepted } >= REQUEST_LIMIT)
            throw ApiFail("E403151", "request limit reached", details = mapOf("max" to REQUEST_LIMIT))
        val ch = c.chatWith(to.id) ?: Chat(c.store.newId("ch"), u.id, to.id, (to.id to u.id) in c.store.follows, c.str("chatSource")).also { c.store.chats[it.id] = it }
        c.openChat(ch)
        ok(c.chatInfo(ch))
    }
    get("/api/v2/chats/info") { c -> ok(c.chatInfo(c.chatWith(c.q("targetUserID").orEmpty()) ?: throw ApiFail("E40401", "no chat"))) }
    post("/api/v2/chats/active") { c -> c.chatWith(c.str("targetUserID").orEmpty())?.status = "active"; done() }
    put("/api/v2/chats/events/connect") { c -> c.me.lastSeen = System.currentTimeMillis(); done() }
    get("/api/v2/chats/events/connect") { c -> val u = c.me; ok(mapOf("lastConnectDate" to u.lastSeen, "shouldPreConnect" to c.store.chats.values.any { it.from == u.id || it.to == u.id })) }
    post("/api/v2/chats/accept") { c ->
        val ch = c.chatWith(c.str("targetUserID").orEmpty())?.takeIf { it.to == c.me.id } ?: throw ApiFail("E40401", "no chat request")
        ch.accepted = true
        c.store.chat.updateChannel(ch.from, "messaging:${ch.id}", mapOf("chatType" to "friend", "blur" to false), emptyList()); done()
    }
    post("/api/v2/chats/requests/promote") { c ->
        val u = c.me
        val ch = c.store.chats[c.str("cid").orEmpty().substringAfter(':')]?.takeIf { it.from == u.id } ?: throw ApiFail("E40401", "no chat")
        if (c.bool("allowConsumeCoins") != true) throw ApiFail("E40646", "coins needed")
        c.consumeCoins(u, "superChat")
        ch.status = "promoted"; done()
    }
    get("/api/v2/chats/prompts") { c -> c.cursor(listOf("What are you listening to lately?", "Which character is most like you?", "Best book this year?")) { it } }
    post("/api/v2/chats/refresh_request") { c -> c.me; done() }
    // Checking whether the other member read a message: the first ask quotes the price (E40648, the app opens its coin
    // sheet), the ask that follows pays it (E40646 when short) and marks the message read-checked on the chat server.
    get("/api/v2/chats/message/{msgId}/check/read") { c ->
        val u = c.me
        val msg = runCatching { c.store.chat.getMessage(u.id, c.p("msgId")) }.getOrNull() ?: throw ApiFail("E40401", "no message")
        if (msg.user.id != u.id) throw ApiFail("E40401", "not your message")
        if (c.store.readCheckQuotes.add("${u.id}:${msg.id}")) throw ApiFail("E40648", "checking costs coins")
        c.store.readCheckQuotes -= "${u.id}:${msg.id}"
        c.consumeCoins(u, "chatRead")
        c.store.chat.partialUpdateMessage(u.id, msg.id, mapOf("chatMessageReadChecked" to true), emptyList())
        done()
    }

    // GroupChatApi
    get("/api/v2/group_chats/recommendations") { c ->
        val v = c.viewer?.id
        val all = c.store.groups.values.filter { it.type == "public" && v !in it.members && v !in it.banned }
        c.cursor(all) { c.groupInfo(it) }
    }
    post("/api/v2/group_chats") { c ->
        val u = c.me
        val g = Group(c.store.newId("g"), "", "", null, "en", "t1", "public",
            c.json.getAsJsonObject("relatedSource")?.let { o -> o.keySet().associateWith { o.get(it).asString } })
        c.applyGroupBody(g)
        if (g.name.isBlank()) throw ApiFail("E40000", "name required")
        g.members[u.id] = "admin"
        c.list("users").filter { it in c.store.users && it != u.id }.forEach { g.members[it] = "member" }
        c.store.groups[g.id] = g
        c.syncGroupChannel(g)
        ok(c.groupInfo(g))
    }
    get("/api/v2/group_chats/{id}") { c -> ok(c.groupInfo(c.group())) }
    put("/api/v2/group_chats/{id}/info") { c -> val g = c.group(); c.need(g, "edit"); c.applyGroupBody(g); ok(c.groupInfo(g)) }
    post("/api/v2/group_chats/{id}/server_message") { c ->
        val g = c.group(); val u = c.me
        if (u.id in g.banned) throw ApiFail("E40300", "banned")
        if (u.id !in g.members) g.members[u.id] = "member"
        g.messages += mapOf("id" to c.store.newId("gm"), "userID" to u.id, "text" to c.str("message").orEmpty(), "time" to System.currentTimeMillis())
        c.syncGroupChannel(g)
        c.store.chat.sendMessage(u.id, "livestream:${g.id}", io.getstream.chat.android.models.Message(text = c.str("message").orEmpty(), type = "system")); done()
    }
    get("/api/v2/group_chats/{id}/invite_link") { c -> val g = c.group(); c.need(g, "invite"); ok(mapOf("link" to "https://www.main-site.example/join_group?id=${g.id}&code=${g.inviteCode}")) }
    delete("/api/v2/group_chats/{id}/invite_link") { c -> val g = c.group(); c.need(g, "invite"); g.inviteCode = c.store.newId("inv"); done() }
    post("/api/v2/group_chats/{id}/leave_report") { c -> c.group().reports += "leave:${c.me.id}:${c.str("reason").orEmpty()}"; done() }
    post("/api/v2/group_chats/{id}/report") { c -> c.group().reports += "report:${c.me.id}:${c.str("reason").orEmpty()}"; done() }
    post("/api/v2/group_chats/{id}/invite_batch") { c ->
        val g = c.group(); c.need(g, "invite")
        c.list("cids").forEach { cid -> c.store.chats[cid.substringAfter(':')]?.let { ch -> listOf(ch.from, ch.to).filter { it !in g.members && it !in g.banned }.forEach { g.members[it] = "member" } } }
        c.syncGroupChannel(g); done()
    }
    post("/api/v2/group_chats/{id}/leave") { c ->
        val g = c.group(); val u = c.me
        if (g.members[u.id] == "admin") throw ApiFail("E40300", "transfer ownership first")
        g.members.remove(u.id); c.syncGroupChannel(g); done()
    }
    get("/api/v2/group_chats/{id}/ban_members") { c -> val g = c.group(); c.need(g, "ban"); c.cursor(g.banned.mapNotNull { c.store.users[it] }) { c.userView(it) } }
    post("/api/v2/group_chats/{id}/ban_member") { c ->
        val g = c.group(); c.need(g, "ban")
        val t = c.store.user(c.str("targetUserID").orEmpty()).id
        if (g.members[t] == "admin") throw ApiFail("E40300", "cannot ban the owner")
        g.members.remove(t); g.banned += t; c.syncGroupChannel(g); done()
    }
    delete("/api/v2/group_chats/{id}/ban_members") { c -> val g = c.group(); c.need(g, "ban"); g.banned.removeAll(c.list("userIDs").toSet()); c.syncGroupChannel(g); done() }
    post("/api/v2/group_chats/{id}/edit_mods") { c ->
        val g = c.group(); c.need(g, "edit_mods")
        c.list("add").filter { g.members[it] == "member" }.forEach { g.members[it] = "mod" }
        c.list("remove").filter { g.members[it] == "mod" }.forEach { g.members[it] = "member" }; done()
    }
    post("/api/v2/group_chats/{id}/edit_members") { c ->
        val g = c.group(); c.need(g, "edit_members")
        c.list("add").filter { it in c.store.users && it !in g.banned && it !in g.members }.forEach { g.members[it] = "member" }
        c.list("remove").filter { g.members[it] != "admin" }.forEach { g.members.remove(it) }; c.syncGroupChannel(g); done()
    }
    delete("/api/v2/group_chats/{id}") { c -> val g = c.group(); val u = c.need(g, "disband"); c.store.groups.remove(g.id)
        runCatching { c.store.chat.deleteChannel(u.id, "livestream:${g.id}") }; done() }
    post("/api/v2/group_chats/{id}/message/report") { c -> c.group().reports += "message:${c.str("messageID")}:${c.str("reason").orEmpty()}"; done() }
    delete("/api/v2/group_chats/{id}/message") { c ->
        // A member deletes their own message; another's needs the right to.
        val g = c.group()
        if (c.q("messageID")?.let { id -> runCatching { c.store.chat.getMessage(c.me.id, id).user.id }.getOrNull() } != c.me.id) c.need(g, "delete_message")
        g.messages.removeIf { it["id"] == c.q("messageID") }
        c.q("messageID")?.let { id -> runCatching { c.store.chat.deleteMessage(c.me.id, id, false) } }; done()
    }
    put("/api/v2/group_chats/{id}/convert_group_chat_type") { c ->
        val g = c.group(); c.need(g, "convert")
        g.type = c.str("groupChatType")?.takeIf { it == "public" || it == "private" } ?: throw ApiFail("E40000", "bad type"); done()
    }
    post("/api/v2/group_chats/{id}/transfer") { c ->
        val g = c.group(); val u = c.need(g, "transfer")
        val to = c.str("userID").orEmpty()
        if (to !in g.members || to == u.id) throw ApiFail("E40000", "not a member")
        g.members[u.id] = "member"; g.members[to] = "admin"; done()
    }
    get("/api/v2/group_chats/{groupId}/award_users/{userId}") { c ->
        val g = c.group()
        val got = g.awards.filter { it.first == c.p("userId") }.groupBy { it.second }
        ok(mapOf("user" to c.userView(c.store.user(c.p("userId"))), "jump" to "",
            "awards" to got.mapNotNull { (id, l) -> c.store.awards[id]?.let { awardView(it, l.size) } }))
    }
    get("/api/v2/group_chats/{id}/awards") { c -> c.group(); ok(mapOf("awards" to c.store.awards.values.map { awardView(it) })) }
    post("/api/v2/group_chats/{groupId}/award_users/{userId}") { c ->
        val g = c.group()
        val to = c.p("userId")
        if (to !in g.members || c.me.id !in g.members) throw ApiFail("E40300", "not a member")
        val a = c.sendAward(c.str("awardID").orEmpty(), "group_chat", g.id, to)
        g.awards += to to a.id; done()
    }

    // InstantChatApi
    post("/api/v2/instant_chats") { c ->
        val u = c.me
        if (!u.isPro) throw ApiFail("E403133", "instant chat is for premium members")
        val busy = c.store.chats.values.filter { it.instant && it.status == "open" }.flatMap { listOf(it.from, it.to) }.toSet()
        val other = c.store.users.values.filter { it.id != u.id && it.id !in busy && (u.id to it.id) !in c.store.blocks && (it.id to u.id) !in c.store.blocks }
            .shuffled().firstOrNull() ?: throw ApiFail("E40300", "nobody is available")
        val ch = Chat(c.store.newId("ic"), u.id, other.id, false, "instant", instant = true)
        c.store.chats[ch.id] = ch
        c.openChat(ch)
        ok(mapOf("id" to ch.id, "handleToken" to c.store.token(), "accepted" to false, "randomImages" to emptyList<Any>()))
    }
    post("/api/v2/instant_chats/{id}/accept") { c ->
        val ch = c.store.chats[c.p("id")]?.takeIf { it.instant && it.to == c.me.id && it.status == "open" } ?: throw ApiFail("E40300", "request is gone")
        ch.accepted = true; ok(c.chatInfo(ch))
    }
    post("/api/v2/instant_chats/{id}/reject") { c ->
        val ch = c.store.chats[c.p("id")]?.takeIf { it.instant && it.to == c.me.id } ?: throw ApiFail("E40401", "no request")
        ch.status = "rejected"; done()
    }
    post("/api/v2/instant_chats/{id}/cancel") { c ->
        val ch = c.store.chats[c.p("id")]?.takeIf { it.instant && it.from == c.me.id } ?: throw ApiFail("E40401", "no request")
        ch.status = "cancelled"; ok(c.chatInfo(ch))
    }
    delete("/api/v2/instant_chats/{id}") { c ->
        val u = c.me
        val ch = c.store.chats[c.p("id")]?.takeIf { it.instant && (it.from == u.id || it.to == u.id) } ?: throw ApiFail("E40401", "no chat")
        ch.status = "deleted"; done()
    }
    get("/api/v2/instant_chats/request") { c -> val u = c.me; c.cursor(c.store.chats.values.filter { it.instant && it.to == u.id && it.status == "open" && !it.accepted }) { c.chatInfo(it) } }
    get("/api/v2/instant_chats/current") { c ->
        val u = c.me
        c.cursor(c.store.chats.values.filter { it.instant && it.status == "open" && (it.from == u.id || (it.to == u.id && it.accepted)) }) { c.chatInfo(it) }
    }
    get("/api/v2/instant_chats/history_users") { c ->
        val u = c.me
        c.cursor(c.store.chats.values.filter { it.instant && (it.from == u.id || it.to == u.id) }.reversed()) { ch ->
            mapOf("user" to c.userView(c.store.user(if (ch.from == u.id) ch.to else ch.from)), "time" to ch.createdAt, "isSent" to (ch.from == u.id))
        }
    }
    post("/api/v2/instant_chats/history_users/message") { c ->
        val u = c.me
        val to = c.store.user(c.str("userID").orEmpty())
        val msg = c.str("message")?.takeIf { it.isNotBlank() } ?: throw ApiFail("E40000", "empty message")
        val ch = c.chatWith(to.id) ?: Chat(c.store.newId("ch"), u.id, to.id, false, "instant_history").also { c.store.chats[it.id] = it }
        c.openChat(ch)
        c.store.chat.sendMessage(u.id, "messaging:${ch.id}", io.getstream.chat.android.models.Message(text = msg))
        c.store.notify(to.id, u.id, NOTE_USER, TYPE_MENTION, msg, ch.id, "chat"); done()
    }

    // The chat server: one call of ChatBackend per request, as the token's user; events over the socket.
    post("/chat/rpc/{call}") { c ->
        val uid = chatTokenUser(c.req.getHeader("Authorization").orEmpty()) ?: throw ApiFail("E40100", "bad chat token", 401)
        val m = RemoteChatBackend.methods[c.p("call")]?.takeIf { it.name != "subscribe" && it.name != "connect" } ?: throw ApiFail("E40400", "no such call")
        val body = c.jsonElement?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
        val args = m.genericParameterTypes.mapIndexed { i, t -> ChatWire.decode<Any?>(body.get(i), t) }.toTypedArray()
        // Each call acts as the token's user (the first argument, asUser), and only on that user's own record and presence.
        when (m.name) {
            "upsertUser" -> require((args[0] as io.getstream.chat.android.models.User).id == uid) { "only your own user" }
            "getUser", "queryUsers" -> Unit
            else -> args[0] = uid
        }
        val result = try {
            m.invoke(c.store.chat, *args)
        } catch (e: InvocationTargetException) {
            return@post Raw(MockResponse().setResponseCode(400).setBody(gson.toJson(mapOf("error" to (e.targetException.message ?: e.targetException.toString())))))
        }
        val out = JsonObject()
        if (m.returnType != Void.TYPE) out.add("result", ChatWire.encode(c.withBlurNow(result), m.genericReturnType))
        Raw(MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(out.toString()))
    }
    get("/chat/connect") { c ->
        val uid = chatTokenUser(c.req.getHeader("Authorization").orEmpty()) ?: throw ApiFail("E40100", "bad chat token", 401)
        Raw(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            private var stop: (() -> Unit)? = null
            override fun onOpen(webSocket: WebSocket, response: okhttp3.Response) {
                stop = c.store.chat.subscribe { event, to ->
                    if (to == null || uid in to) webSocket.send(ChatWire.encode(event, ChatEvent::class.java).toString())
                }
            }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { stop?.invoke(); webSocket.close(1000, null) }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: okhttp3.Response?) { stop?.invoke() }
        }))
    }

    // PaperPlaneApi
    get("/api/v2/paper_planes/{planeId}") { c ->
        val p = c.store.posts[c.p("planeId")]?.takeIf { !it.deleted } ?: throw ApiFail("E40401", "plane not found")
        val b = c.store.boards[p.boardId]
        ok(mapOf("paperPlane" to mapOf("id" to p.id, "content" to p.content, "images" to p.images.map { c.imageOf(it) }, "audios" to p.audios.map { c.audioOf(it) },
            "recalled" to false, "user" to c.userView(c.store.user(p.authorId)),
            "topic" to mapOf("sourceID" to (b?.sourceId?.ifEmpty { b.id } ?: ""), "sourceName" to (b?.name ?: ""), "sourceType" to (b?.source ?: "board")))))
    }
}
