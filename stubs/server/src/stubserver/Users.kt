// Users of the stand-in backend (see Server.kt): birth year, region, nearby, PDB page; the user-level helpers other areas share.
package stubserver

fun Call.self(): User {
    val u = me
    val id = p("userId").ifEmpty { p("id") }
    if (id.isNotEmpty() && id != u.id && id != "me") throw ApiFail("E40300", "not your account", 403)
    return u
}

fun Call.follow(target: String, on: Boolean) {
    val u = me
    store.user(target)
    if (target == u.id) throw ApiFail("E40000", "cannot follow yourself")
    if (on) {
        if ((target to u.id) in store.blocks) throw ApiFail("E40300", "blocked")
        if (store.follows.add(u.id to target)) store.notify(target, u.id, NOTE_USER, TYPE_FOLLOW, "", u.id, "user")
    } else store.follows.remove(u.id to target)
}

fun Call.block(target: String, on: Boolean): Map<String, Any?> {
    val u = me
    store.user(target)
    if (on) {
        store.blocks += u.id to target
        store.follows.remove(u.id to target); store.follows.remove(target to u.id)
    } else store.blocks.remove(u.id to target)
    return relation(target)
}

fun Call.relation(target: String) = ok(mapOf("relationStatus" to followStatus(target), "blockRelationStatus" to blockStatus(target)))

fun Call.visit(target: User) {
    val v = viewer ?: return
    if (v.id != target.id) {
        target.visitors[v.id] = System.currentTimeMillis()
        target.visitCounts.merge(v.id, 1, Int::plus)
    }
}

fun Call.nearbyUsers(u: User): List<User> {
    if (u.regionCode.isEmpty()) throw ApiFail("E40653", "location needed")
    return store.users.values.filter { it.id != u.id && it.regionCode == u.regionCode && (u.id to it.id) !in store.blocks && (it.id to u.id) !in store.blocks }
}

fun userRoutes(s: StubServer) = with(s.router) {
    // Profile settings: show the story area on my profile, show its music; both answer the IRL settings.
    put("/api/v2/users/{userId}/irl/shown") { c -> val u = c.self(); u.irlEnabled = c.bool("shown") ?: throw ApiFail("E40000", "missing shown"); ok(irlSettingsOf(u)) }
    // A user's two default folders (saved profiles, saved subcategories) at once.
    get("/api/v2/users/{userId}/collections/default") { c ->
        val u = c.store.user(c.p("userId"))
        ok(mapOf("collections" to listOf("profile", "subcategory").associateWith { c.collectionView(c.defaultCollection(u, it)) }))
    }
    // The folders a user liked, newest first.
    get("/api/v2/users/{userId}/collections/liked") { c ->
        val u = c.store.user(c.p("userId"))
        c.cursor(c.store.collections.values.filter { u.id in it.likes }.sortedByDescending { it.updatedAt }) { c.collectionView(it) }
    }
    put("/api/v2/users/{userId}/irl/music_shown") { c -> val u = c.self(); u.musicShown = c.bool("shown") ?: throw ApiFail("E40000", "missing shown"); ok(irlSettingsOf(u)) }
    put("/api/v2/users/{userId}/birthYear") { c ->
        val u = c.self()
        val y = (c.str("birthDate") ?: c.str("birthYear")).orEmpty().take(4).toIntOrNull() ?: throw ApiFail("E40000", "bad birth date")
        if (y < 1900 || age(User("x", "x", birthYear = y)) < 13) throw ApiFail("E40000", "bad birth year")
        u.birthYear = y
        ok(mapOf("id" to u.id, "birthYear" to y, "image" to c.img(u.imageKey), "backgroundImage" to c.img(u.backgroundKey),
            "ageStatus" to mapOf("age" to age(u), "shown" to true, "ageWording" to null, "canReset" to true)))
    }
    put("/api/v2/geo") { c ->
        val u = c.me
        val country = c.str("country").orEmpty()
        val code = c.str("region")?.takeIf { it.isNotEmpty() } ?: country.take(2).uppercase()
        u.regionCode = code
        u.regionDisplay = listOfNotNull(c.str("city")?.takeIf { it.isNotEmpty() }, country.takeIf { it.isNotEmpty() }).joinToString(", ")
        ok(mapOf("region" to regionOf(u)))
    }
    get("/api/v2/users/nearby/summary") { c ->
        val u = c.me
        val near = runCatching { c.nearbyUsers(u) }.getOrDefault(emptyList())
        ok(mapOf("users" to near.take(5).map { c.userView(it) }, "title" to "${near.size} people near you", "fake" to false))
    }
    get("/api/v2/users/nearby/details/v2") { c ->
        val u = c.me
        val pg = c.page(c.nearbyUsers(u)) { c.userView(it) + ("nearby" to true) }
        ok(mapOf("users" to pg.items, "cursor" to pg.cursor, "chatSource" to "nearby", "reset" to false, "prompt" to null,
            "blurred" to !u.isPro, "blurredJumpLink" to null))
    }

    // A user's moments: their posts, newest first, less those they hid (moment id = "m" + post id)
    get("/api/v2/users/{userId}/moments") { c ->
        val uid = c.store.user(c.p("userId")).id
        val posts = c.store.posts.values.filter { it.authorId == uid && !it.deleted && "m${it.id}" !in c.store.hiddenMoments }
        c.cursor(posts.sortedByDescending { it.createdAt }) {
            mapOf("id" to "m${it.id}", "momentID" to it.id, "momentType" to "post", "userID" to uid,
                "createTimestamp" to it.createdAt, "updateTimestamp" to it.updatedAt, "detail" to c.postView(it))
        }
    }
    delete("/api/v2/users/{userId}/moments/{momentId}") { c ->
        c.self()
        val id = c.p("momentId")
        val post = c.store.posts[id.removePrefix("m")]
        if (post == null || post.authorId != c.me.id) throw ApiFail("E40400", "no such moment", 404)
        c.store.hiddenMoments += id; done()
    }

    // PdbPageApi
    get("/api/v2/users/{userId}/page") { c -> ok(c.store.user(c.p("userId")).pdbPage) }
    post("/api/v2/users/{userId}/page") { c ->
        val u = c.self()
        if (u.pdbPage != null) throw ApiFail("E40900", "page exists")
        u.pdbPage = linkedMapOf("pdbPageID" to c.store.newId("pg"), "pdbPageStatus" to true, "pdbPublicAccess" to true,
            "pdbAllowVoting" to true, "pdbCommentAccess" to true, "updateCheckWithAnim" to false)
        val pid = u.pdbPage!!["pdbPageID"].toString()
        c.store.profiles[pid] = Profile(pid, "", u.username, u.mbti ?: "")
        ok(u.pdbPage)
    }
    put("/api/v2/users/{userId}/page") { c ->
        val u = c.self()
        val page = u.pdbPage ?: throw ApiFail("E40401", "no page")
        for (k in listOf("pdbPageStatus", "pdbPublicAccess", "pdbAllowVoting", "pdbCommentAccess")) c.bool(k)?.let { page[k] = it }
        done()
    }
    get("/api/v2/users/{userId}/page/saves") { c ->
        val pid = c.store.user(c.p("userId")).pdbPage?.get("pdbPageID")?.toString() ?: throw ApiFail("E40401", "no page")
        c.cursor(c.store.users.values.filter { pid in it.saved }) { mapOf("createDate" to System.currentTimeMillis(), "user" to c.userView(it)) }
    }
    get("/api/v2/users/{userId}/page/votes") { c ->
        val pid = c.store.user(c.p("userId")).pdbPage?.get("pdbPageID")?.toString() ?: throw ApiFail("E40401", "no page")
        c.cursor(c.store.profiles[pid]?.votes?.entries?.toList().orEmpty()) { e ->
            mapOf("user" to c.store.users[e.key]?.let { c.userView(it) }, "vote" to mapOf("createDate" to System.currentTimeMillis(), "personality" to e.value))
        }
    }
    delete("/api/v2/users/{userId}/page/votes") { c ->
        val pid = c.self().pdbPage?.get("pdbPageID")?.toString() ?: throw ApiFail("E40401", "no page")
        c.store.profiles[pid]?.votes?.clear(); done()
    }
}
