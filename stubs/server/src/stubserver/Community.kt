// Community of the stand-in backend (see Server.kt): feeds, boards' posts, replies, votes, awards, inbox notifications.
package stubserver

/**
 * Serves the community, inbox and award routes from the shared in-memory store, building each
 * response as plain maps. Post listings start from visiblePosts, which drops deleted posts and,
 * for a signed-in viewer, posts whose author is blocked in either direction. sorted then orders
 * them by likes plus live replies, or by pinned first and then newest, and feed, paged or cursor
 * pages the result. Votes, replies, mentions and awards add notices, which the notification routes
 * filter, count and mark read for the page shown. An award takes its price from the sender's coins
 * before the SentAward is recorded, and award points are summed from each award's rewards.
 */
const val NOTE_SYSTEM = 1
const val NOTE_USER = 2
const val TYPE_REPLY = 2
const val TYPE_MENTION = 3
const val TYPE_LIKE = 4
const val TYPE_FOLLOW = 5
const val TYPE_SYSTEM = 6
const val TYPE_AWARD = 10

fun Call.visiblePosts(): List<Post> {
    val v = viewer?.id
    return store.posts.values.filter { p -> !p.deleted && (v == null || ((v to p.authorId) !in store.blocks && (p.authorId to v) !in store.blocks)) }
}

fun Call.sorted(posts: List<Post>, sort: String?): List<Post> = when (sort?.lowercase()) {
    "hot", "top", "popular" -> posts.sortedWith(compareByDescending<Post> { p -> p.votes.values.count { it == 1 } + store.replies.values.count { it.postId == p.id && !it.deleted } }.thenByDescending { it.createdAt })
    else -> posts.sortedWith(compareByDescending<Post> { it.pinned }.thenByDescending { it.createdAt })
}

fun Call.feedItem(p: Post): Map<String, Any?> = postView(p) + mapOf("post" to postView(p, hot = false))
fun Call.feed(posts: List<Post>) = paged(posts) { feedItem(it) }

/** Applies a vote (1 like, 2 dislike, 0 none) and answers `VoteResult`. */
fun Call.vote(votes: MutableMap<String, Int>, type: Int, author: String, target: Map<String, Any?>, targetType: String): Map<String, Any?> {
    val u = me
    val before = votes[u.id] ?: 0
    if (type == 0) votes.remove(u.id) else votes[u.id] = type
    if (type == 1 && before != 1) store.notify(author, u.id, NOTE_USER, TYPE_LIKE, "", target["id"].toString(), targetType)
    return ok(mapOf("currentVote" to type, "likeCount" to votes.values.count { it == 1 }, "dislikeCount" to votes.values.count { it == 2 }))
}

fun Call.voteType(): Int = int("voteType") ?: 0

fun Call.postIn(): Post = store.post(p("postId").ifEmpty { p("post_id") }).also {
    val b = p("boardId").ifEmpty { p("board_id") }
    if (b.isNotEmpty() && it.boardId != b) throw ApiFail("E40401", "post not in board")
}

fun Call.mentions(text: String, from: User, targetId: String, targetType: String) {
    Regex("@([A-Za-z0-9_.]+)").findAll(text).mapNotNull { m -> store.users.values.firstOrNull { it.username == m.groupValues[1] } }
        .forEach { store.notify(it.id, from.id, NOTE_USER, TYPE_MENTION, text, targetId, targetType) }
}

fun Call.noticeView(n: Notice): Map<String, Any?> {
    val target: Map<String, Any?>? = when (n.targetType) {
        "post" -> store.posts[n.targetId]?.let { postView(it, hot = false) + ("type" to "post") }
        "post_reply" -> store.replies[n.targetId]?.let { replyView(it) + ("type" to "post_reply") }
        "analysis" -> store.analyses[n.targetId]?.let { analysisView(it) }
        "analysis_reply" -> store.analysisReplies[n.targetId]?.let { r -> analysisReplyView(r) + ("analysis" to store.analyses[r.postId]?.let { analysisView(it) }) }
        else -> null
    }
    return mapOf("id" to n.id, "createTimestamp" to n.createdAt, "notificationSource" to n.source, "notificationType" to n.type,
        "sourceContent" to mapOf("content" to n.content, "id" to n.id, "type" to n.targetType), "sourceTitle" to n.content.ifEmpty { mapOf(TYPE_LIKE to "liked you", TYPE_FOLLOW to "followed you")[n.type].orEmpty() },
        "sourceUsers" to (listOf(n.fromUserId) + n.others).mapNotNull { id -> store.users[id]?.let { userView(it) } }, "sourceCreators" to null,
        "targetContent" to target, "targetOpContent" to target, "award" to n.awardId?.let { store.awards[it] }?.let { awardView(it) },
        "awardThanked" to n.thanked)
}

/** Owner of an awardable source, or E40401. */
fun Store.sourceOwner(source: String, id: String): String = when (source) {
    "post" -> post(id).authorId
    "post_reply", "reply" -> reply(id).authorId
    "user" -> user(id).id
    "analysis" -> analyses[id]?.authorId ?: throw ApiFail("E40401", "analysis not found")
    "analysis_reply" -> analysisReplies[id]?.authorId ?: throw ApiFail("E40401", "reply not found")
    else -> posts[id]?.authorId ?: replies[id]?.authorId ?: throw ApiFail("E40401", "unknown source")
}

fun Call.sendAward(awardId: String, source: String, sourceId: String, to: String): Award {
    val u = me
    val a = store.awards[awardId] ?: throw ApiFail("E40401", "award not found")
    if (to == u.id) throw ApiFail("E40000", "cannot award yourself")
    if (u.coins < a.price) throw ApiFail("E40646", "not enough coins")
    store.addCoins(u, -a.price, "award:${a.id}")
    server.ws.coins(u)
    val sa = SentAward(store.newId("sa"), a.id, u.id, to, source, sourceId)
    store.sentAwards += sa
    store.notices += Notice(store.newId("n"), to, NOTE_USER, TYPE_AWARD, u.id, a.name, sourceId, source, awardId = a.id)
    return a
}

fun Call.awardUsers(list: List<SentAward>): List<Map<String, Any?>> =
    list.groupBy { it.fromId }.map { (from, l) -> Triple(from, l.sumOf { store.awards[it.awardId]?.rewards ?: 0 }, l.last()) }
        .sortedByDescending { it.second }.mapNotNull { (from, pts, last) ->
            store.users[from]?.let { mapOf("user" to userView(it), "points" to pts, "award" to store.awards[last.awardId]?.let { a -> awardView(a) }) }
        }

/** The GIF catalogue the inputs' GIF strips page through: (id, title, width, height). */
private val communityGifs = listOf(
    listOf("g1", "happy dance", 480, 270), listOf("g2", "thumbs up", 320, 320), listOf("g3", "happy cat", 400, 300),
    listOf("g4", "facepalm", 480, 360), listOf("g5", "party time", 500, 280), listOf("g6", "sad rain", 360, 360),
)

private fun Call.communityGifView(g: List<Any>): Map<String, Any?> {
    fun rendition(kind: String, scale: Int) = mapOf("url" to fileUrl("giphy/${g[0]}_$kind.gif"), "width" to (g[2] as Int) / scale,
        "height" to (g[3] as Int) / scale, "size" to null, "mp4" to null, "webp" to null, "mp4_size" to null, "webp_size" to null)
    return mapOf("selectedRenditions" to mapOf("scrollPreview" to rendition("preview", 4), "sendPreview" to rendition("send", 2),
        "sendOrigin" to rendition("origin", 1)))
}

fun communityRoutes(s: StubServer) = with(s.router) {
    // GiphyRepository: trending GIFs, and GIFs whose title holds the query
    get("/api/v2/giphy/trending") { c -> c.cursor(communityGifs) { c.communityGifView(it) } }
    get("/api/v2/giphy/search") { c ->
        val query = c.q("query").orEmpty().trim().lowercase()
        c.cursor(communityGifs.filter { (it[1] as String).contains(query) }) { c.communityGifView(it) }
    }
    // FeedApi
    get("/api/v2/community/feeds") { c -> c.feed(c.sorted(c.visiblePosts(), "hot")) }
    get("/api/v2/community/region_feeds/v2") { c ->
        val region = c.viewer?.regionCode.orEmpty()
        c.feed(c.sorted(c.visiblePosts().filter { region.isEmpty() || c.store.users[it.authorId]?.regionCode == region }, "new"))
    }
    get("/api/v2/community/feeds/following") { c ->
        val u = c.me
        c.feed(c.sorted(c.visiblePosts().filter { (u.id to it.authorId) in c.store.follows }, "new"))
    }
    get("/api/v2/community/feeds/latest") { c ->
        val u = c.me
        c.feed(c.sorted(c.visiblePosts().filter { c.store.boards[it.boardId]?.members?.contains(u.id) == true }, "new"))
    }
    get("/api/v2/community/boards/{boardId}/posts") { c ->
        val b = c.store.board(c.p("boardId"))
        val pg = c.page(c.sorted(c.visiblePosts().filter { it.boardId == b.id }, c.q("sort"))) { c.postView(it) }
        ok(mapOf("cursor" to pg.cursor, "posts" to pg.items, "total" to pg.total))
    }

    // PostService
    get("/api/v2/community/boards/{boardId}/pre/post") { c ->
        val b = c.store.board(c.p("boardId"))
        ok(mapOf("canPost" to (c.viewer != null), "placeholder" to "Share something with ${b.name}", "canPostImage" to b.canPostImage, "canPostAudio" to b.canPostAudio))
    }
    post("/api/v2/community/boards/{boardId}/posts") { c ->
        val u = c.me
        val b = c.store.board(c.p("boardId"))
        val title = c.str("title").orEmpty()
        val content = c.str("content").orEmpty()
        if (title.isBlank() && content.isBlank() && c.list("images").isEmpty()) throw ApiFail("E40000", "empty post")
        val p = Post(c.store.newId("t"), b.id, u.id, title, content, c.list("images"), c.list("audios"))
        c.store.posts[p.id] = p
        b.members += u.id
        c.mentions(content, u, p.id, "post")
        ok(mapOf("post" to c.postView(p), "prompt" to null))
    }
    get("/api/v2/community/boards/{boardId}/posts/{postId}") { c -> ok(mapOf("post" to c.postView(c.postIn()))) }
    put("/api/v2/community/boards/{boardId}/posts/{postId}") { c ->
        val p = c.postIn()
        if (p.authorId != c.me.id) throw ApiFail("E40300", "not your post")
        c.str("title")?.let { p.title = it }
        c.str("content")?.let { p.content = it }
        if (c.json.has("images")) p.images = c.list("images")
        if (c.json.has("audios")) p.audios = c.list("audios")
        p.updatedAt = System.currentTimeMillis()
        ok(mapOf("post" to c.postView(p)))
    }
    delete("/api/v2/community/boards/{boardId}/posts/{postId}") { c ->
        val p = c.postIn()
        val u = c.me
        if (p.authorId != u.id && u.id !in c.store.board(p.boardId).mods) throw ApiFail("E40300", "not your post")
        p.deleted = true
        ok(mapOf("commentId" to p.id, "postID" to p.id))
    }
    put("/api/v2/community/boards/{board_id}/posts/{post_id}/pin") { c ->
        val p = c.postIn()
        if (c.me.id !in c.store.board(p.boardId).mods) throw ApiFail("E40300", "moderators only")
        p.pinned = true; done()
    }
    delete("/api/v2/community/boards/{board_id}/posts/{post_id}/unpin") { c ->
        val p = c.postIn()
        if (c.me.id !in c.store.board(p.boardId).mods) throw ApiFail("E40300", "moderators only")
        p.pinned = false; done()
    }
    post("/api/v2/community/boards/{boardId}/posts/{postId}/votes") { c -> val p = c.postIn(); c.vote(p.votes, c.voteType(), p.authorId, mapOf("id" to p.id), "post") }
    delete("/api/v2/community/boards/{boardId}/posts/{postId}/votes/0") { c -> val p = c.postIn(); c.vote(p.votes, 0, p.authorId, mapOf("id" to p.id), "post") }
    get("/api/v2/community/boards/{boardId}/posts/{postId}/replies") { c ->
        val p = c.postIn()
        val root = c.q("rootID")?.takeIf { it.isNotEmpty() }
        val all = c.store.replies.values.filter { it.postId == p.id && !it.deleted && it.rootId == root }
        val list = if (c.q("sort")?.lowercase() in setOf("hot", "top")) all.sortedByDescending { r -> r.votes.values.count { it == 1 } }
        else if (root != null) all.sortedBy { it.createdAt } else all.sortedByDescending { it.createdAt }
        c.paged(list, extra = mapOf("op" to c.opView(p))) { c.replyView(it, withPost = false) }
    }
    post("/api/v2/community/boards/{boardId}/posts/{postId}/replies") { c ->
        val u = c.me
        val p = c.postIn()
        val text = c.str("comment").orEmpty()
        if (text.isBlank() && c.list("images").isEmpty()) throw ApiFail("E40000", "empty reply")
        val to = c.str("replyToCommentID")?.takeIf { it.isNotEmpty() && it != p.id }?.let { c.store.reply(it) }
        val r = Reply(c.store.newId("r"), p.id, p.boardId, u.id, text, to?.let { it.rootId ?: it.id }, to?.id, c.list("images"), c.list("audios"))
        c.store.replies[r.id] = r
        c.store.notify(to?.authorId ?: p.authorId, u.id, NOTE_USER, TYPE_REPLY, text, r.id, "post_reply")
        c.mentions(text, u, r.id, "post_reply")
        ok(mapOf("postReply" to c.replyView(r, withPost = false)))
    }
    get("/api/v2/community/boards/{boardId}/posts/{postId}/replies/{replyId}") { c ->
        c.postIn(); ok(mapOf("postReply" to c.replyView(c.store.reply(c.p("replyId")))))
    }
    put("/api/v2/community/boards/{boardId}/posts/{postId}/replies/{replyId}") { c ->
        c.postIn()
        val r = c.store.reply(c.p("replyId"))
        if (r.authorId != c.me.id) throw ApiFail("E40300", "not your reply")
        c.str("comment")?.let { r.content = it }
        if (c.json.has("images")) r.images = c.list("images")
        r.updatedAt = System.currentTimeMillis()
        ok(mapOf("postReply" to c.replyView(r, withPost = false)))
    }
    delete("/api/v2/community/boards/{boardId}/posts/{postId}/replies/{replyId}") { c ->
        val p = c.postIn()
        val r = c.store.reply(c.p("replyId"))
        val u = c.me
        if (r.authorId != u.id && p.authorId != u.id && u.id !in c.store.board(p.boardId).mods) throw ApiFail("E40300", "not your reply")
        r.deleted = true
        ok(mapOf("commentId" to r.id, "postID" to p.id))
    }
    post("/api/v2/community/boards/{boardId}/posts/{postId}/replies/{replyId}/votes") { c ->
        c.postIn(); val r = c.store.reply(c.p("replyId")); c.vote(r.votes, c.voteType(), r.authorId, mapOf("id" to r.id), "post_reply")
    }
    delete("/api/v2/community/boards/{boardId}/posts/{postId}/replies/{replyId}/votes/0") { c ->
        c.postIn(); val r = c.store.reply(c.p("replyId")); c.vote(r.votes, 0, r.authorId, mapOf("id" to r.id), "post_reply")
    }
    get("/api/v2/users/{userId}/posts") { c ->
        val uid = c.store.user(c.p("userId")).id
        c.paged(c.sorted(c.visiblePosts().filter { it.authorId == uid }, c.q("sort"))) { c.postView(it) }
    }
    get("/api/v2/users/{userId}/posts/replies") { c ->
        // An AI friend's page asks for its replies too: those that mention it.
        val ai = c.store.aiFriends[c.p("userId")]
        val uid = ai?.id ?: c.store.user(c.p("userId")).id
        c.paged(c.store.replies.values.filter { (it.authorId == uid || ai != null && "@${ai.name}" in it.content) && !it.deleted && c.store.posts[it.postId]?.deleted == false }.sortedByDescending { it.createdAt }) { r ->
            c.replyView(r) + mapOf("replyTo" to (c.replyTo(r.replyToId?.let { c.store.replies[it] }) ?: c.store.posts[r.postId]?.let {
                mapOf("id" to it.id, "comment" to it.content, "content" to it.content, "type" to "post", "author" to c.userView(c.store.user(it.authorId)))
            }), "rootReply" to mapOf("id" to (r.rootId ?: r.id), "type" to "reply"))
        }
    }

    // InboxApi
    get("/api/v2/users/{userId}/notification_summaries") { c ->
        val u = c.me
        val mine = c.store.notices.filter { it.userId == u.id && !it.read }
        ok(mapOf("summary" to mapOf("unreadAll" to mine.size, "unreadReplyAndMention" to mine.count { it.type == TYPE_REPLY || it.type == TYPE_MENTION },
            "unreadSystem" to mine.count { it.source == NOTE_SYSTEM }, "unreadFollower" to mine.count { it.type == TYPE_FOLLOW },
            "unreadLike" to mine.count { it.type == TYPE_LIKE }, "unreadAward" to mine.count { it.type == TYPE_AWARD || it.type == TYPE_AWARD + 1 })))
    }
    get("/api/v2/users/{userId}/notifications") { c ->
        val u = c.me
        val source = c.q("source")?.toIntOrNull() ?: 0
        // a page's type takes in its kin: replies with mentions, awards with their thanks
        val types = c.q("type")?.toIntOrNull()?.let { t -> setOf(t, if (t == TYPE_REPLY) TYPE_MENTION else if (t == TYPE_AWARD) TYPE_AWARD + 1 else t) }
        val list = c.store.notices.filter { it.userId == u.id && (source == 0 || it.source == source) && (types == null || it.type in types) }.reversed()
        val out = c.paged(list, extra = mapOf("user" to c.userView(u))) { c.noticeView(it) }
        c.page(list) { it }.items.forEach { (it as Notice).read = true }
        out
    }
    delete("/api/v2/users/{userId}/notifications/{id}") { c ->
        val u = c.me
        if (!c.store.notices.removeIf { it.id == c.p("id") && it.userId == u.id }) throw ApiFail("E40401", "notification not found")
        done()
    }

    // AwardApi
    get("/api/v2/awards/list") { c ->
        val counts = c.store.sentAwards.filter { it.sourceId == c.q("sourceID") }.groupingBy { it.awardId }.eachCount()
        c.cursor(c.store.awards.values.toList(), def = 50) { awardView(it, counts[it.id] ?: 0) }
    }
    get("/api/v2/awards/pin") { c ->
        // the most awarded reply of a post, post of a board, or post overall (home / region feeds)
        val sid = c.q("sourceID").orEmpty()
        fun points(source: String, id: String) = c.store.sentAwards.filter { it.source == source && it.sourceId == id }.sumOf { c.store.awards[it.awardId]?.rewards ?: 0 }
        val reply = c.store.posts[sid]?.let { post -> c.store.replies.values.filter { it.postId == post.id && !it.deleted }
            .map { it to points("post_reply", it.id) }.filter { it.second > 0 }.maxByOrNull { it.second }?.first }
        val post = if (c.store.posts.containsKey(sid) || c.store.profiles.containsKey(sid)) null else c.visiblePosts().filter { sid.isEmpty() || it.boardId == sid }
            .map { it to points("post", it.id) }.filter { it.second > 0 }.maxByOrNull { it.second }?.first
        val analysis = c.store.profiles[sid]?.let { p -> c.store.analyses.values.filter { it.profileId == p.id }
            .map { it to points("analysis", it.id) }.filter { it.second > 0 }.maxByOrNull { it.second }?.first }
        ok(mapOf("post" to post?.let { c.postView(it) + ("isAwardPin" to true) }, "analysis" to analysis?.let { c.analysisView(it) + ("isAwardPin" to true) },
            "postReply" to reply?.let { c.replyView(it) + ("isAwardPin" to true) }))
    }
    get("/api/v2/awards/user_list/summary") { c ->
        val l = c.store.sentAwards.filter { it.sourceId == c.q("sourceID") }
        val users = c.awardUsers(l)
        ok(mapOf("total" to l.sumOf { c.store.awards[it.awardId]?.rewards ?: 0 }, "userCount" to users.size, "users" to users.take(5)))
    }
    get("/api/v2/awards/user_list/details") { c ->
        val l = c.store.sentAwards.filter { it.sourceId == c.q("sourceID") }
        val users = c.awardUsers(l)
        c.paged(users, extra = mapOf("currentUser" to users.firstOrNull { (it["user"] as Map<*, *>)["id"] == c.viewer?.id })) { it }
    }
    get("/api/v2/awards/user/{userId}/received") { c ->
        val l = c.store.sentAwards.filter { it.toId == c.p("userId") }
        c.paged(c.awardUsers(l), extra = mapOf("description" to "${l.size} awards received")) { it }
    }
    get("/api/v2/awards/user/{userId}/sent") { c ->
        c.cursor(c.store.sentAwards.filter { it.fromId == c.p("userId") }.reversed()) { sa ->
            val parent = if (sa.source == "post_reply") c.store.replies[sa.sourceId]?.postId else sa.sourceId
            mapOf("id" to sa.id, "award" to c.store.awards[sa.awardId]?.let { awardView(it) }, "receiver" to c.store.users[sa.toId]?.let { c.userView(it) },
                "createDate" to sa.createdAt, "jumpLink" to null,
                "resource" to mapOf("id" to sa.sourceId, "parentID" to (parent ?: ""), "parentType" to "post", "type" to sa.source))
        }
    }
    get("/api/v2/awards/user/{userId}/ranking") { c -> c.cursor(c.awardUsers(c.store.sentAwards.filter { it.toId == c.p("userId") })) { it } }
    get("/api/v2/awards/{id}") { c -> ok(awardView(c.store.awards[c.p("id")] ?: throw ApiFail("E40401", "award not found"))) }
    post("/api/v2/awards/thanks/{id}") { c ->
        val u = c.me
        val id = c.p("id")
        val n = c.store.notices.firstOrNull { it.id == id && it.userId == u.id }
        val sa = c.store.sentAwards.firstOrNull { it.id == id && it.toId == u.id }
            ?: n?.let { nn -> c.store.sentAwards.lastOrNull { it.toId == u.id && it.fromId == nn.fromUserId && it.awardId == nn.awardId } }
            ?: throw ApiFail("E40401", "award not found")
        if (sa.thanked) throw ApiFail("E40900", "already thanked")
        sa.thanked = true
        n?.thanked = true
        c.store.notify(sa.fromId, u.id, NOTE_USER, TYPE_AWARD + 1, "thanked you", sa.sourceId, sa.source)
        done()
    }
    post("/api/v2/awards/apply") { c ->
        val sid = c.str("sourceID").orEmpty()
        val src = when { c.store.posts.containsKey(sid) -> "post"; c.store.replies.containsKey(sid) -> "post_reply"
            c.store.analyses.containsKey(sid) -> "analysis"; c.store.analysisReplies.containsKey(sid) -> "analysis_reply"; else -> c.str("source").orEmpty() }
        ok(awardView(c.sendAward(c.str("awardID").orEmpty(), src, sid, c.store.sourceOwner(src, sid)), 1))
    }
}
