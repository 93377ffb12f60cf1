// IRL stories of the stand-in backend (see Server.kt): settings, track, feed filters, feed, stories, replies and votes.
package stubserver

/**
 * Serves the IRL story routes on the shared in-memory store: settings and track, feed filters, the
 * story feed, story uploads, and replies and likes. Filter choices live in each user's irlFilters
 * map and languageFilter list, and irlFilters builds the filter sheet from them. The feed keeps
 * only other users who have irlEnabled and at least one story, are not blocked either way, and
 * pass matchesFilters; users the viewer has not marked read come first. A story is accepted only
 * if its preview key is in store.uploads. A non-premium user's replies past FREE_IRL_REPLIES a day
 * need allowConsumeCoins, with the day's count kept in adCallbacks under a dated key.
 */
const val FREE_IRL_REPLIES = 3

val irlFilterDefs = listOf(
    Triple("gender", "Show me", listOf("all" to "Everyone", "female" to "Women", "male" to "Men")),
    Triple("age", "Age", listOf("all" to "Any age", "18-25" to "18-25", "26-35" to "26-35", "36+" to "36+")),
    Triple("mbti", "Personality", listOf("all" to "Any type") + mbtiTypes.map { it to it }),
)

/** The gender options' pictures, which the preference sheet shows large above each option's name. */
val genderEmoji = mapOf("all" to "👥", "female" to "👩", "male" to "👨")

/** Filters only a premium member may set (the app marks them and sends others to the plans). */
val premiumIrlFilters = setOf("mbti")

/** How others connect with the user: the option id is `irlSettings.enable` (stories and soul, or soul only). */
fun connectByFilter(u: User) = mapOf("id" to "connectBy", "title" to "Connect by", "type" to "single", "display" to (if (u.irlEnabled) "Soul and stories" else "Soul only"),
    "selected" to u.irlEnabled.toString(), "premium" to false,
    "options" to listOf(true to "Soul and stories", false to "Soul only").map { mapOf("id" to it.first.toString(), "display" to it.second, "emoji" to null, "selected" to (it.first == u.irlEnabled)) })

/** The user's own relationship type (set through PUT /users/me/relationship_type); options are the type ids. */
fun relationshipFilter(u: User) = mapOf("id" to "relationship", "title" to "Looking for", "type" to "single", "display" to u.relationshipType?.let { relationshipTypes[it] }.orEmpty(),
    "selected" to u.relationshipType?.toString().orEmpty(), "premium" to false,
    "options" to relationshipTypes.map { mapOf("id" to it.key.toString(), "display" to it.value, "emoji" to null, "selected" to (it.key == u.relationshipType)) })

/** Virtual travel (premium): the regions users are in; "" is worldwide. */
fun Call.regionFilter(u: User): Map<String, Any?> {
    val regions = store.users.values.filter { it.regionCode.isNotEmpty() }.associate { it.regionCode to it.regionDisplay.substringAfterLast(", ").ifEmpty { it.regionCode } }.toSortedMap()
    val sel = u.irlFilters["region"].orEmpty()
    return mapOf("id" to "region", "title" to "Region", "type" to "single", "display" to (regions[sel] ?: sel.ifEmpty { "Worldwide" }), "selected" to sel, "premium" to true,
        "options" to regions.map { mapOf("id" to it.key, "display" to it.value, "emoji" to null, "selected" to (it.key == sel)) })
}

// The gender popup asks whom to show until the user has chosen (popup or filter).
fun Call.irlFilters(u: User) = ok(mapOf("showGenderPopup" to ("gender" !in u.irlFilters), "showLGBTQPopup" to !u.lgbtqConfirmed,
    "results" to irlFilterDefs.map { (id, title, opts) ->
        val sel = u.irlFilters[id] ?: opts.first().first
        mapOf("id" to id, "title" to title, "type" to "single", "display" to (opts.firstOrNull { it.first == sel }?.second ?: sel), "selected" to sel,
            "premium" to (id in premiumIrlFilters), "options" to opts.map { mapOf("id" to it.first, "display" to it.second, "emoji" to genderEmoji[it.first].takeIf { id == "gender" }, "selected" to (it.first == sel)) })
    } + regionFilter(u) + relationshipFilter(u) + mapOf("id" to "languages", "title" to "Languages", "type" to "multiple", "display" to u.languageFilter.joinToString(", "), "selected" to u.languageFilter.joinToString(","),
        "premium" to false, "max" to 3, "options" to emptyList<Any>(),
        "multipleOptions" to languages.map { mapOf("id" to it.key, "display" to it.value, "selected" to (it.key in u.languageFilter)) }) + connectByFilter(u)))

fun Call.sized(metadata: String?): Map<String, Any?>? = metadata?.let { m ->
    val i = imageOf(m)
    mapOf("picURL" to i["picURL"], "width" to (i["width"] as Int).toDouble(), "height" to (i["height"] as Int).toDouble(), "type" to i["type"], "sizes" to null)
}

fun Call.storyView(st: Story) = mapOf("id" to st.id, "type" to st.type, "origin" to sized(st.origin ?: st.preview), "preview" to sized(st.preview),
    "labelMetadata" to st.label, "clearFaceExpected" to false, "manualVerified" to null, "autoVerified" to true)

fun Call.irlFeed(u: User): Map<String, Any?> {
    val v = viewer
    return mapOf("user" to userView(u) + ("compatibilityRelation" to u.mbti?.let { relationView(it, v?.mbti) }), "irls" to store.stories.values.filter { it.userId == u.id }.map { storyView(it) },
        "voted" to (v != null && (v.id to u.id) in store.storyVotes), "track" to u.track, "fromLargeRegion" to false,
        "filterRelation" to mapOf("dating" to ((u.relationshipType ?: 1) != 1), "datingHighlight" to false, "friends" to ((u.relationshipType ?: 1) != 2),
            "relationTypeDisplay" to u.relationshipType?.let { relationshipTypes[it] }),
        "hasChannel" to (v != null && chatWith(u.id) != null), "locked" to false)
}

fun Call.matchesFilters(me: User, o: User): Boolean {
    val g = me.irlFilters["gender"] ?: "all"
    if (g != "all" && o.gender != g) return false
    val a = me.irlFilters["age"] ?: "all"
    val age = age(o)
    if (a != "all" && o.birthYear != null) {
        val (lo, hi) = if (a.endsWith("+")) a.dropLast(1).toInt() to 200 else a.split('-').let { it[0].toInt() to it[1].toInt() }
        if (age !in lo..hi) return false
    }
    val r = me.irlFilters["region"].orEmpty()
    if (r.isNotEmpty() && o.regionCode != r) return false
    val t = me.irlFilters["mbti"] ?: "all"
    if (t != "all" && o.mbti != t) return false
    if (me.languageFilter.isNotEmpty() && o.speaking.none { it in me.languageFilter }) return false
    return true
}

fun Call.storyOwner(): User {
    val id = p("id")
    return store.stories[id]?.let { store.user(it.userId) } ?: store.users[id] ?: throw ApiFail("E40401", "story not found")
}

fun Call.storyBody(st: Story) {
    val preview = str("preview")?.takeIf { it.isNotBlank() } ?: throw ApiFail("E40641", "missing image")
    val key = runCatching { gson.fromJson(preview, Map::class.java)["key"]?.toString() }.getOrNull() ?: preview
    if (key !in store.uploads) throw ApiFail("E40641", "image was not uploaded")
    st.preview = preview
    st.origin = str("origin") ?: preview
    st.type = str("type") ?: "image"
    st.label = str("labelMetadata")
}

fun friendTab(type: String, title: String, description: String, link: String, nearby: List<Any?>? = null) = mapOf("type" to type, "title" to title,
    "description" to description, "targetLink" to link, "lottie" to "", "nearbyUsers" to nearby, "bgColor" to null, "subTitle" to null)

/** The soul tab (ConnectSoulData): other users' bubbles, the entrance tabs and, until closed, the stories tab. */
fun Call.connectSoul(u: User): Map<String, Any?> {
    val bubbles = store.users.values.filter { it.id != u.id && it.bubble != null && (u.id to it.id) !in store.blocks && (it.id to u.id) !in store.blocks }
    val storyUsers = store.users.values.filter { o -> o.id != u.id && o.irlEnabled && store.stories.values.any { it.userId == o.id } }
    return mapOf("bubbles" to bubbles.map { o -> mapOf("id" to o.id, "mbti" to (o.mbti ?: ""), "image" to (o.imageKey?.let { imageOf(it) } ?: staticImg("avatar")),
            "title" to o.username, "content" to o.bubble, "buttonText" to "Say hi", "buttonJumpLink" to "pdb://app/user/${o.id}") },
        "friendTabs" to listOf(friendTab("bubble", "Wonder chat", "Pop a bubble and start talking", "pdb://bubble"),
            friendTab("planePlane", "Paper planes", "Send a note into the sky", "pdb://plane"),
            friendTab("groupChat", "Group chats", "Rooms for your type", "pdb://groups")),
        "storyFriendTab" to (if (u.adCallbacks["beFriendsClosed"] == null) friendTab("story", "Stories", "Meet people through their photos", "pdb://connect/meet",
            storyUsers.take(3).map { userView(it) }) else null),
        "communityTabs" to listOf("groupChat", "community"))
}

fun irlRoutes(s: StubServer) = with(s.router) {
    get("/api/v2/irl/soul") { c -> ok(c.connectSoul(c.me)) }
    // The connect tab's sub-tabs: stories first for a user who shows a story profile, else the soul tab.
    get("/api/v2/irl/connect/config") { c -> ok(mapOf("tabs" to listOf("irl", "nearby", "soul"), "defaultTab" to (if (c.me.irlEnabled) "irl" else "soul"))) }
    get("/api/v2/users/{id}/irl") { c -> ok(irlSettingsOf(c.store.user(c.p("id")))) }
    put("/api/v2/users/{id}/irl") { c ->
        val u = c.self()
        if (!canChangeIrl(u)) throw ApiFail("E40302", "Connect is not available for this account")
        u.irlEnabled = c.bool("enable") ?: c.bool("enabled") ?: throw ApiFail("E40000", "missing enable"); done()
    }
    get("/api/v2/users/{userId}/irl_track") { c -> ok(c.store.user(c.p("userId")).track) }
    put("/api/v2/users/{userId}/irl_track") { c ->
        val u = c.self()
        if (c.str("trackID").isNullOrBlank()) throw ApiFail("E40000", "missing trackID")
        u.track = listOf("albumCover", "artistName", "previewURL", "provider", "title", "trackID").associateWith { c.str(it).orEmpty() }
        ok(u.track)
    }
    delete("/api/v2/users/{userId}/irl_track") { c -> c.self().track = null; done() }
    get("/api/v2/irl/feeds/filters") { c -> c.irlFilters(c.me) }
    put("/api/v2/irl/feeds/filters") { c ->
        val u = c.me
        if (c.json.has("languages")) u.languageFilter = c.list("languages").filter { it in languages }.take(3)
        else for ((id, _, opts) in irlFilterDefs) c.str(id)?.let { v -> if (id in premiumIrlFilters && !u.isPro) throw ApiFail("E40300", "premium filter"); if (opts.any { it.first == v }) u.irlFilters[id] = v else throw ApiFail("E40000", "bad $id") }
        c.str("region")?.let { v -> if (!u.isPro) throw ApiFail("E40300", "premium filter"); if (v.isEmpty() || c.store.users.values.any { it.regionCode == v }) u.irlFilters["region"] = v else throw ApiFail("E40000", "bad region") }
        c.irlFilters(u)
    }
    put("/api/v2/irl/feeds/filters/lgbtq_confirm") { c -> c.me.lgbtqConfirmed = true; done() }
    put("/api/v2/irl/feeds/filters/gender_confirm") { c ->
        val g = c.str("gender")?.takeIf { v -> irlFilterDefs[0].third.any { it.first == v } } ?: throw ApiFail("E40000", "missing gender")
        c.me.irlFilters["gender"] = g; done() }
    get("/api/v2/irl/feeds") { c ->
        val u = c.me
        val people = c.store.users.values.filter { o -> o.id != u.id && o.irlEnabled && c.store.stories.values.any { it.userId == o.id } &&
            (u.id to o.id) !in c.store.blocks && (o.id to u.id) !in c.store.blocks && c.matchesFilters(u, o) }
            .sortedBy { (u.id to it.id) in c.store.storyReads }
        c.cursor(people) { c.irlFeed(it) }
    }
    post("/api/v2/irl") { c ->
        val u = c.me
        val st = Story(c.store.newId("st"), u.id, "image", null, "", null)
        c.storyBody(st)
        c.store.stories[st.id] = st
        ok(c.storyView(st))
    }
    put("/api/v2/irl/{id}") { c ->
        val st = c.store.stories[c.p("id")]?.takeIf { it.userId == c.me.id } ?: throw ApiFail("E40642", "story not found")
        c.storyBody(st); ok(c.storyView(st))
    }
    delete("/api/v2/irl/{id}") { c ->
        val u = c.me
        if (c.store.stories[c.p("id")]?.userId != u.id) throw ApiFail("E40401", "story not found")
        c.store.stories.remove(c.p("id")); done()
    }
    post("/api/v2/irl/{id}/comment") { c ->
        val u = c.me
        val owner = c.storyOwner()
        if (owner.id == u.id) throw ApiFail("E40000", "cannot reply to yourself")
        val msg = c.str("message")?.takeIf { it.isNotBlank() } ?: throw ApiFail("E40000", "empty message")
        val key = "irlReply:${java.time.LocalDate.now()}"
        val used = u.adCallbacks[key] ?: 0
        if (!u.isPro && used >= FREE_IRL_REPLIES) {
            if (c.bool("allowConsumeCoins") != true) throw ApiFail("E40647", "no free replies left")
            c.consumeCoins(u, "superChat")
        }
        u.adCallbacks[key] = used + 1
        val ch = c.chatWith(owner.id) ?: Chat(c.store.newId("ch"), u.id, owner.id, false, "irl").also { c.store.chats[it.id] = it }
        c.store.notify(owner.id, u.id, NOTE_USER, TYPE_REPLY, msg, ch.id, "chat")
        // The reply that uses a free viewer's last free reply of the day offers premium.
        val upgrade = if (!u.isPro && used == FREE_IRL_REPLIES - 1) mapOf("title" to "Out of free replies", "description" to "Premium members reply without limits.",
            "confirmText" to "Get premium", "cancelText" to "Not now", "confirmedJumpLink" to "pdb://app/get_my_wings", "trackGetPremiumFrom" to "irl_reply") else null
        ok(mapOf("superChatRemain" to (FREE_IRL_REPLIES - used - 1).coerceAtLeast(0), "successMessage" to "Sent", "upgrade" to upgrade,
            "chatChannelInfo" to mapOf("channelID" to ch.id, "channelType" to "messaging", "type" to "normal", "createDate" to ch.createdAt, "creator" to ch.from, "id" to ch.id)))
    }
    post("/api/v2/irl/{id}/vote") { c ->
        val u = c.me
        val owner = c.storyOwner()
        if (c.store.storyVotes.add(u.id to owner.id)) c.store.notify(owner.id, u.id, NOTE_USER, TYPE_LIKE, "", owner.id, "user")
        ok(mapOf("superChatRemain" to 0, "successMessage" to "Liked", "upgrade" to null, "chatChannelInfo" to null))
    }
    post("/api/v2/irl/feeds/read") { c -> c.store.storyReads += c.me.id to c.store.user(c.str("userID").orEmpty()).id; done() }
    get("/api/v2/irl/captions") { c -> c.cursor(listOf("Sunday mood", "Out and about", "Current read", "Coffee first")) { it } }
    get("/api/v2/users/{userId}/irl_preview") { c -> ok(mapOf("profile" to c.irlFeed(c.store.user(c.p("userId"))))) }
    post("/api/v2/irl/users/{userId}/chat") { c ->
        val u = c.me
        val other = c.store.user(c.p("userId"))
        if (other.id == u.id) throw ApiFail("E40000", "cannot chat with yourself")
        val ch = c.chatWith(other.id) ?: Chat(c.store.newId("ch"), u.id, other.id, false, "irl").also { c.store.chats[it.id] = it }
        c.store.notify(other.id, u.id, NOTE_USER, TYPE_REPLY, "", ch.id, "chat"); done()
    }
    post("/api/v2/irl/users/{userId}/react") { c ->
        val u = c.me
        val other = c.store.user(c.p("userId"))
        if (c.store.storyVotes.add(u.id to other.id)) c.store.notify(other.id, u.id, NOTE_USER, TYPE_LIKE, "", other.id, "user")
        done()
    }
}
