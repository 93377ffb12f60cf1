// Profile pages, online users, AI friends, collections/saves, share links and IRL extras of the stand-in backend
// (see Server.kt; paths of the app's Retrofit interfaces).
package stubserver

fun Call.aiView(a: AiFriend): Map<String, Any?> = mapOf("id" to a.id, "name" to a.name, "bio" to a.bio, "profession" to a.profession, "occupation" to a.profession,
    "instruction" to (if (viewer?.id == a.creatorId) a.instruction else ""), "avatar" to staticImg("ai_${a.id}"), "creator" to store.users[a.creatorId]?.let { userViewShort(it) },
    "dateJoined" to a.createdAt, "followCount" to a.followers.size, "isFollowing" to (viewer?.id in a.followers), "profile" to a.profileId?.let { store.profiles[it] }?.let { profileView(it) },
    "type" to "community", "isBestAI" to false, "adoptable" to false, "enableStoryTropes" to a.storyTropes, "isActive" to true,
    "language" to languageOf(a.languageId), "personalities" to emptyList<Any>())

fun Call.ai(): AiFriend = store.aiFriends[p("id")] ?: throw ApiFail("E40401", "AI friend not found")

fun Call.aiBody(a: AiFriend) {
    str("name")?.let { if (it.isBlank() || it.length > 40) throw ApiFail("E40000", "bad name"); a.name = it }
    str("bio")?.let { a.bio = it }
    str("profession")?.let { a.profession = it }
    str("instruction")?.let { a.instruction = it }
    str("languageID")?.let { a.languageId = it }
    bool("enableStoryTropes")?.let { a.storyTropes = it }
}

fun Call.collectionView(col: Collection): Map<String, Any?> = mapOf("id" to col.id, "title" to col.title, "description" to col.description,
    "author" to store.users[col.ownerId]?.let { userViewShort(it) }, "createTimestamp" to col.createdAt, "updateTimestamp" to col.updatedAt,
    "isPrivate" to false, "beenLikedByMe" to (viewer?.id in col.likes), "likedCount" to col.likes.size, "itemCount" to col.items.size,
    "cover" to staticImg("collection_${col.id}"), "sortCapacityLimit" to 500, "type" to (col.defaultType ?: "custom"))

fun Call.itemDetail(type: String, id: String): Map<String, Any?>? = when (type) {
    "profile" -> store.profiles[id]?.let { profileView(it) }
    "subcategory" -> store.subcategories[id]?.let { subcategoryView(it) }
    "post" -> store.posts[id]?.takeIf { !it.deleted }?.let { postView(it, hot = false) }
    "analysis" -> store.analyses[id]?.let { analysisView(it) }
    else -> null
}

/** Where the caller keeps the item [sid]: in a folder of their own, and/or among their default saves. */
private fun Call.collectedStatusOf(sid: String): Map<String, Any?> = mapOf("collectedStatus" to mapOf(
    "collectedByCreated" to store.collections.values.any { col -> col.ownerId == me.id && col.defaultType == null && col.items.any { it.third == sid } },
    "collectedByDefault" to (sid in me.saved)))

fun Call.coll(): Collection = store.collections[p("collectionId")] ?: throw ApiFail("E40401", "collection not found")
fun Call.myColl(): Collection = coll().also { if (it.ownerId != me.id) throw ApiFail("E40300", "not your collection") }

/** A user's default collection of [type] ("profile"/"subcategory"), backed by [User.saved]. */
fun Call.defaultCollection(u: User, type: String): Collection {
    val id = "def-${u.id}-$type"
    val col = store.collections.getOrPut(id) { Collection(id, u.id, if (type == "profile") "Saved characters" else "Saved works", "", type) }
    col.items.clear()
    u.saved.filter { if (type == "profile") it in store.profiles else it in store.subcategories }.forEach { col.items += Triple("$id:$it", type, it) }
    return col
}

fun Call.onlineUsers(source: String, sourceId: String): List<User> {
    val ids: Set<String> = when (source) {
        "profile" -> store.profile(sourceId).votes.keys + store.users.values.filter { sourceId in it.saved }.map { it.id }
        "subcategory" -> store.profiles.values.filter { it.subcatId == sourceId }.flatMap { it.votes.keys } + store.users.values.filter { sourceId in it.saved }.map { it.id }
        "board" -> store.board(sourceId).members
        else -> store.users.keys
    }.toSet()
    return ids.filter { it != viewer?.id }.mapNotNull { store.users[it] }.filter { it.showOnline }
}

fun profileRoutes(s: StubServer) = with(s.router) {
    // ProfileApi
    get("/api/v2/users/{userId}/edit_profile_progress") { c ->
        val u = c.self()
        val items = linkedMapOf("avatar" to (u.imageKey != null), "bio" to u.bio.isNotBlank(), "birthYear" to (u.birthYear != null), "gender" to (u.gender != null),
            "mbti" to (u.mbti != null), "languages" to u.speaking.isNotEmpty(), "voice" to u.audios.isNotEmpty())
        ok(mapOf("progress" to items.values.count { it } * 100 / items.size, "total" to items.size, "completed" to items.values.count { it },
            "items" to items.map { mapOf("key" to it.key, "done" to it.value) }))
    }
    post("/api/v2/profiles/{profileId}/hide") { c -> c.store.hiddenProfiles += c.me.id to c.store.profile(c.p("profileId")).id; done() }
    get("/api/v2/profiles/{profileId}/tab_order") { c -> c.store.profile(c.p("profileId"))
        ok(mapOf("selectedTab" to "typology", "tabs" to listOf(mapOf("title" to "Typology", "type" to "typology"), mapOf("title" to "Community", "type" to "community")))) }
    get("/api/v2/profiles/{profileId}") { c ->
        val p = c.store.profile(c.p("profileId"))
        val board = c.store.boards.values.firstOrNull { it.source == "profile" && it.sourceId == p.id }
        ok(mapOf("profile" to c.profileView(p) + ("lastActiveUsers" to c.onlineUsers("profile", p.id).take(5).map { c.userView(it) }) +
            ("profileReactions" to c.profileReactions(p)),
            "allowBoardConnecting" to true, "board" to board?.let { c.boardView(it) }))
    }
    get("/api/v2/profiles/{profileId}/related") { c ->
        val p = c.store.profile(c.p("profileId"))
        ok(mapOf("works" to listOfNotNull(c.store.subcategories[p.subcatId]?.let { c.subcategoryView(it) }), "acting" to emptyList<Any>(),
            "relatedProfiles" to c.catalogProfiles().filter { it.subcatId == p.subcatId && it.id != p.id }.map { c.profileView(it) }))
    }
    get("/api/v2/profiles/{profileId}/related/{type}") { c ->
        val p = c.store.profile(c.p("profileId"))
        c.cursor(if (c.p("type") == "relatedProfiles") c.catalogProfiles().filter { it.subcatId == p.subcatId && it.id != p.id } else emptyList()) { c.profileView(it) }
    }
    get("/api/v2/profiles/{profileId}/extras/{extraId}") { c ->
        val p = c.store.profile(c.p("profileId"))
        c.cursor(c.catalogProfiles().filter { it.subcatId == p.subcatId && it.id != p.id }) { c.profileView(it) }
    }
    get("/api/v2/profiles/{profileId}/ai_friends") { c ->
        val pid = c.store.profile(c.p("profileId")).id
        c.cursor(c.store.aiFriends.values.filter { it.profileId == pid }, def = 15) { c.aiView(it) }
    }
    get("/api/v2/subcategories/{subcategoryId}") { c ->
        val sc = c.store.subcategories[c.p("subcategoryId")] ?: throw ApiFail("E40401", "subcategory not found")
        ok(mapOf("subcategory" to c.subcategoryView(sc), "board" to c.store.boards.values.firstOrNull { it.source == "subcategory" && it.sourceId == sc.id }?.let { c.boardView(it) },
            "allowBoardConnecting" to true, "translationOn" to false))
    }
    for (kind in listOf("casts", "profiles")) get("/api/v2/subcategories/{subcategoryId}/$kind") { c ->
        val sc = c.store.subcategories[c.p("subcategoryId")] ?: throw ApiFail("E40401", "subcategory not found")
        val list = c.catalogProfiles().filter { it.subcatId == sc.id }
            .let { l -> if (c.q("sort") == "new") l.reversed() else l.sortedByDescending { it.votes.size } }
        c.paged(list, extra = mapOf("subcategory" to c.subcategoryView(sc), "casts" to emptyList<Any>(),
            "board" to c.store.boards.values.firstOrNull { it.source == "subcategory" && it.sourceId == sc.id }?.let { c.boardView(it) })) { c.profileView(it) }
    }
    get("/api/v2/subcategories/{subcategoryId}/crews") { c -> c.store.subcategories[c.p("subcategoryId")] ?: throw ApiFail("E40401", "subcategory not found")
        ok(mapOf("crews" to emptyList<Any>(), "results" to emptyList<Any>())) }

    // OnlineUserApi / LikeUserApi
    get("/api/v2/online_users/{source}/{sourceId}") { c ->
        val pg = c.page(c.onlineUsers(c.p("source"), c.p("sourceId"))) { c.userView(it) }
        ok(mapOf("users" to pg.items, "cursor" to pg.cursor, "chatSource" to "online_${c.p("source")}", "title" to "Online now", "subTitle" to "${pg.total} people",
            "titleI18n" to null, "backgroundImage" to staticImg("online"), "description" to mapOf("targetLink" to null), "footer" to null, "bubble" to null, "hobbyStatus" to null))
    }
    get("/api/v2/online_users/{source}/{sourceId}/summary") { c ->
        val l = c.onlineUsers(c.p("source"), c.p("sourceId"))
        // A bubble (HappyBubble) to the people of this source while any are online; its filter names them.
        val bubble = if (l.isEmpty()) null else mapOf("filter" to "${c.p("source")}:${c.p("sourceId")}", "image" to staticImg("bubble"), "title" to "Say hi to ${l.size} people")
        ok(mapOf("users" to l.take(5).map { c.userView(it) }, "total" to l.size, "type" to c.p("source"), "behaviors" to emptyList<Any>(), "bubble" to bubble))
    }
    post("/api/v2/online_users/like") { c ->
        val u = c.me
        val t = c.store.user(c.str("targetUserID").orEmpty())
        if (t.id != u.id && c.store.likes.add(u.id to t.id)) c.store.notify(t.id, u.id, NOTE_USER, TYPE_LIKE, c.str("chatSource").orEmpty(), u.id, "user"); done()
    }

    // saves (CollectionService / CollectionApi / OnlineUserApi / ResourceApi / ProfileApi)
    post("/api/v2/users/{userId}/saved/profiles") { c -> c.saved("profile", true, c.str("profileID").orEmpty()); ok(c.collectedStatusOf(c.str("profileID").orEmpty())) }
    post("/api/v2/users/{userId}/saved/subcategories") { c -> c.saved("subcategory", true, c.str("subcatID").orEmpty()); ok(c.collectedStatusOf(c.str("subcatID").orEmpty())) }
    delete("/api/v2/users/{userId}/saved/profiles/{profileId}") { c -> c.saved("profile", false, c.p("profileId")); ok(c.collectedStatusOf(c.p("profileId"))) }
    delete("/api/v2/users/{userId}/saved/subcategories/{subcategoryId}") { c -> c.saved("subcategory", false, c.p("subcategoryId")); ok(c.collectedStatusOf(c.p("subcategoryId"))) }
    get("/api/v2/users/{userId}/saved/profiles") { c -> c.cursor(c.savedInOrder(c.store.user(c.p("userId")).saved.mapNotNull { c.store.profiles[it] }.reversed())) { c.profileView(it) } }
    get("/api/v2/users/{userId}/saved/subcategories") { c -> c.cursor(c.store.user(c.p("userId")).saved.mapNotNull { c.store.subcategories[it] }.reversed()) { c.subcategoryView(it) } }

    // collections
    post("/api/v2/collections") { c ->
        val u = c.me
        val col = Collection(c.store.newId("col"), u.id, c.str("title")?.takeIf { it.isNotBlank() } ?: throw ApiFail("E40000", "title required"), c.str("description").orEmpty())
        c.store.collections[col.id] = col
        ok(mapOf("collection" to c.collectionView(col)))
    }
    put("/api/v2/collections/{collectionId}") { c ->
        val col = c.myColl()
        c.str("title")?.let { col.title = it }; c.str("description")?.let { col.description = it }
        col.updatedAt = System.currentTimeMillis(); ok(mapOf("collection" to c.collectionView(col)))
    }
    get("/api/v2/collections/{collectionId}") { c -> ok(mapOf("collection" to c.collectionView(c.coll()))) }
    delete("/api/v2/collections/{collectionId}") { c -> c.store.collections.remove(c.myColl().id); done() }
    post("/api/v2/collections/{collectionId}/items") { c ->
        val col = c.myColl()
        val type = c.str("itemType").orEmpty()
        val id = c.str("itemID").orEmpty()
        c.itemDetail(type, id) ?: throw ApiFail("E40401", "item not found")
        if (col.items.none { it.second == type && it.third == id }) col.items += Triple(c.store.newId("ci"), type, id)
        col.updatedAt = System.currentTimeMillis(); ok(c.collectedStatusOf(id))
    }
    delete("/api/v2/collections/{collectionId}/items/{itemId}") { c ->
        val col = c.myColl()
        val removed = col.items.filter { it.first == c.p("itemId") || it.third == c.p("itemId") }
        if (!col.items.removeAll(removed)) throw ApiFail("E40401", "item not found")
        ok(c.collectedStatusOf(removed.first().third))
    }
    get("/api/v2/collections/{collectionId}/items") { c ->
        val col = c.coll()
        c.cursor(col.items.reversed()) { (iid, type, id) -> mapOf("id" to iid, "collectionID" to col.id, "itemID" to id, "itemType" to type, "comment" to "",
            "createTimestamp" to col.updatedAt, "isPinned" to false, "detail" to c.itemDetail(type, id)) }
    }
    post("/api/v2/collections/{collectionId}/like") { c -> c.coll().likes += c.me.id; done() }
    delete("/api/v2/collections/{collectionId}/like") { c -> c.coll().likes -= c.me.id; done() }
    get("/api/v2/users/{userId}/collections") { c ->
        val u = c.store.user(c.p("userId"))
        val sid = c.q("sourceID").orEmpty()
        val mine = c.store.collections.values.filter { it.ownerId == u.id && it.defaultType == null }
        c.paged(mine, extra = mapOf("collectedStatus" to mapOf("collectedByCreated" to mine.any { col -> col.items.any { it.third == sid } },
            "collectedByDefault" to (sid in u.saved)))) { col -> c.collectionView(col) + ("collectedItem" to col.items.firstOrNull { it.third == sid }?.first) }
    }
    get("/api/v2/users/{userId}/collections/default/{type}") { c -> ok(mapOf("collection" to c.collectionView(c.defaultCollection(c.store.user(c.p("userId")), c.p("type"))))) }

    // ShareLinkApi
    get("/api/v2/share_links/{bizType}/{bizId}") { c ->
        val t = c.p("bizType")
        val id = c.p("bizId")
        val found = when (t) { "user" -> id in c.store.users; "profile" -> id in c.store.profiles; "board" -> id in c.store.boards
            "post" -> c.store.posts[id]?.deleted == false; "subcategory" -> id in c.store.subcategories; "collection" -> id in c.store.collections; else -> false }
        ok(mapOf("found" to found, "url" to (if (found) "${s.baseUrl}/s/$t/$id" else null), "webURL" to (if (found) "${s.baseUrl}/s/$t/$id" else null)))
    }

    // AiFriendApi
    get("/api/v2/ai_friends/{id}") { c -> val a = c.ai(); ok(mapOf("communityAIFriend" to c.aiView(a), "showCreateAIFriend" to true)) }
    post("/api/v2/ai_friends") { c ->
        val u = c.me
        val a = AiFriend(c.store.newId("ai"), u.id, "", "", "", "", "en", c.str("relatedProfileID")?.takeIf { it in c.store.profiles }, false)
        c.aiBody(a)
        if (a.name.isBlank()) throw ApiFail("E40000", "name required")
        c.store.aiFriends[a.id] = a
        ok(mapOf("communityAIFriend" to c.aiView(a)))
    }
    put("/api/v2/ai_friends/{id}") { c ->
        val a = c.ai().also { if (it.creatorId != c.me.id) throw ApiFail("E40300", "not yours") }
        c.aiBody(a); ok(mapOf("communityAIFriend" to c.aiView(a)))
    }
    delete("/api/v2/ai_friends/{id}") { c ->
        val a = c.ai().also { if (it.creatorId != c.me.id) throw ApiFail("E40300", "not yours") }
        c.store.aiFriends.remove(a.id); done()
    }
    post("/api/v2/ai_friends/pre_check") { c ->
        val u = c.me
        ok(mapOf("pass" to (c.store.aiFriends.values.count { it.creatorId == u.id } < 5 || c.str("communityAIFriendID") != null)))
    }
    put("/api/v2/users/{userId}/ai_friends/enabled") { c -> c.self().enableAIReply = c.bool("enable") ?: c.bool("enabled") ?: throw ApiFail("E40000", "missing enable"); done() }
    post("/api/v2/ai_friends/{id}/follow") { c -> c.ai().followers += c.me.id; done() }
    delete("/api/v2/ai_friends/{id}/follow") { c -> c.ai().followers -= c.me.id; done() }

    // IRLApi / ConnectSoulService
    post("/api/v2/irl/feeds/{feedId}/read") { c ->
        val u = c.me
        val owner = c.store.stories[c.p("feedId")]?.userId ?: c.store.user(c.p("feedId")).id
        c.store.storyReads += u.id to owner; done()
    }
    post("/api/v2/irl/be_friends/close") { c -> c.me.adCallbacks["beFriendsClosed"] = 1; done() }
}
