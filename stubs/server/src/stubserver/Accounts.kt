// Accounts of the stand-in backend (see Server.kt): sign-in paths, account, user info and settings, relations, coins,
// languages, visitors, premium banner/popup (paths of the app's Retrofit interfaces).
package stubserver

val settingKeys = linkedMapOf("like" to "Likes", "reply" to "Replies", "mention" to "Mentions", "follow" to "New followers", "chat" to "Chats", "system" to "System")

fun Call.premiumBanner(u: User) = ok(mapOf("isProUser" to u.isPro, "expiration" to null, "expirationThreshold" to 7, "priceDurationUnit" to "month", "priceADay" to null))

fun Call.saved(kind: String, add: Boolean, id: String) {
    val u = self()
    when (kind) { "profile" -> store.profile(id); else -> store.subcategories[id] ?: throw ApiFail("E40401", "subcategory not found") }
    if (add) u.saved += id else u.saved -= id
}

fun accountRoutes(s: StubServer) = with(s.router) {
    // AuthApi / AuthService / ResponseApi
    post("/api/v2/auth/google") { c -> ok(c.authData(c.store.googleUser(c.str("token").orEmpty()), "google")) }
    post("/api/v2/auth/email/digit") { c -> c.store.sendEmailCode(c.str("email").orEmpty()); done() }
    post("/api/v2/auth/email/bind/digit") { c -> c.me; c.store.sendEmailCode(c.str("email").orEmpty()); done() }
    post("/api/v2/auth/email/verify") { c -> c.store.verifyEmailCode(c.str("email").orEmpty(), c.str("code").orEmpty(), consume = false); done() }
    post("/api/v2/auth/email") { c -> ok(c.authData(c.store.checkEmailCode(c.str("email").orEmpty(), c.str("code").orEmpty()), "email")) }
    post("/api/v2/auth/email/bind") { c ->
        val u = c.me
        val e = c.store.verifyEmailCode(c.str("email").orEmpty(), c.str("code").orEmpty(), consume = true)
        if (c.store.users.values.any { it.email == e && it.id != u.id }) throw ApiFail("E40601", "email is used by another account")
        u.email = e; done()
    }
    post("/api/v2/auth/google/bind") { c ->
        val u = c.me
        val sub = "g" + Integer.toHexString(c.str("token").orEmpty().ifBlank { throw ApiFail("E40601", "missing token") }.hashCode())
        if (c.store.users.values.any { it.googleSub == sub && it.id != u.id }) throw ApiFail("E40601", "google account is used by another account")
        u.googleSub = sub; done()
    }
    delete("/api/v2/auth/email") { c -> val u = c.me; if (u.googleSub == null) throw ApiFail("E40000", "last sign-in method"); u.email = null; done() }
    delete("/api/v2/auth/google") { c -> val u = c.me; if (u.email == null) throw ApiFail("E40000", "last sign-in method"); u.googleSub = null; done() }
    get("/api/v2/auth/account") { c -> c.accountInfo(c.me) }
    delete("/api/v2/users/me") { c ->
        val u = c.me
        c.store.endSessions(u.id)
        if (c.q("forever") == "true") c.store.users.remove(u.id) else u.deleteDate = System.currentTimeMillis()
        done()
    }
    post("/api/v2/auth/reactivate") { c ->
        val uid = c.store.reactivations.remove(c.str("auth").orEmpty()) ?: throw ApiFail("E40601", "nothing to reactivate")
        val u = c.store.user(uid)
        u.deleteDate = 0
        ok(c.authData(u, "reactivate"))
    }
    post("/api/v2/auth/logout") { c ->
        val token = c.req.getHeader("Authorization")?.removePrefix("Bearer ")?.trim().orEmpty()
        c.store.sessions.remove(token)?.let { c.store.refreshes.remove(it.refresh) }
        done()
    }
    get("/api/v2/ws/token") { c -> c.wsToken() }

    // UserService / OnBoardingService
    get("/api/v2/users/{userId}") { c -> val u = c.store.user(c.p("userId")); c.visit(u); ok(mapOf("user" to c.userView(u), "userInfo" to c.userView(u))) }
    put("/api/v2/users/{userId}/birth_year") { c ->
        val u = c.self()
        val y = c.int("birthYear") ?: throw ApiFail("E40000", "missing birthYear")
        if (y < 1900 || age(User("x", "x", birthYear = y)) < 13) throw ApiFail("E40000", "bad birth year")
        u.birthYear = y; done()
    }
    put("/api/v2/users/{userId}/gender") { c -> c.self().gender = c.str("gender")?.takeIf { it.isNotBlank() } ?: throw ApiFail("E40000", "missing gender"); done() }
    get("/api/v2/users/me/onboarding") { c -> val u = c.me; ok(mapOf("onBoarding" to mapOf("community" to u.categoryIds.isEmpty(), "personality" to (u.mbti == null),
        "user" to (u.birthYear == null || u.gender == null)), "userOnboarding" to onboardingOf(u))) }

    // PremiumApi / ProfileApi premium banner / UserApi premium popup
    get("/api/v2/users/{userId}/premium/banner") { c -> c.premiumBanner(c.self()) }
    get("/api/v2/premium/product") { c -> ok(mapOf("productID" to PREMIUM_PRODUCT, "plans" to listOf(mapOf("id" to "monthly", "offers" to emptyList<String>()),
        mapOf("id" to "yearly", "offers" to listOf("off-30", "popular"))), "referencingPlan" to null, "beenProUser" to c.me.isPro)) }
    get("/api/v2/users/me/premium_popup") { c -> val u = c.me; ok(mapOf("show" to !u.isPro, "isProUser" to u.isPro, "title" to "Go premium", "content" to "More chats, no ads.", "description" to "More chats, no ads.", "exit" to "Tap anywhere to close",
        "productID" to PREMIUM_PRODUCT, "image" to staticImg("premium"))) }

    // UserApi
    get("/api/v2/users/{userId}/settings") { c ->
        val u = c.self()
        ok(mapOf("settings" to mapOf("pushNotification" to listOf(mapOf("title" to "Notifications", "name" to "Notifications", "description" to "Notifications",
            "settings" to settingKeys.map { (k, n) -> mapOf("key" to k, "title" to n, "name" to n, "enabled" to (u.settings[k] ?: true), "value" to (u.settings[k] ?: true), "disabled" to false) })))))
    }
    put("/api/v2/users/{userId}/settings") { c ->
        val u = c.self()
        c.json.getAsJsonObject("pushNotification")?.entrySet()?.forEach { (k, v) -> if (k in settingKeys) u.settings[k] = v.asBoolean }; done()
    }
    post("/api/v2/users/{userId}/like") { c ->
        val u = c.me
        val t = c.store.user(c.p("userId"))
        if (t.id != u.id && c.store.likes.add(u.id to t.id)) c.store.notify(t.id, u.id, NOTE_USER, TYPE_LIKE, "", u.id, "user"); done()
    }
    put("/api/v2/users/me/location_enabled") { c ->
        val u = c.me
        if (c.q("enabled") != "true") { u.regionCode = ""; u.regionDisplay = "" }
        ok(mapOf("region" to regionOf(u)))
    }
    put("/api/v2/users/{userId}/region/shown") { c -> c.self().regionShown = c.bool("shown") ?: throw ApiFail("E40000", "missing shown"); done() }
    put("/api/v2/users/me/relationship_type") { c ->
        val u = c.me
        u.relationshipType = c.q("selection")?.toIntOrNull()?.takeIf { it in relationshipTypes } ?: throw ApiFail("E40000", "bad selection")
        ok(mapOf("relationshipType" to mapOf("id" to u.relationshipType, "shown" to true, "display" to relationshipTypes[u.relationshipType])))
    }
    get("/api/v2/users/{userId}/coins") { c -> ok(mapOf("coins" to c.me.coins)) }
    post("/api/v2/users/{userId}/coins/consume") { c ->
        val u = c.me
        ok(mapOf("coins" to c.consumeCoins(u, c.str("type").orEmpty(), c.bool("dryRun") == true)))
    }
    get("/api/v2/users/{userId}/coins/transactions") { c ->
        val u = c.self()
        c.cursor(c.store.coinTx.filter { it.userId == u.id }.reversed()) { t -> mapOf("id" to "${t.time}${t.reason}", "coins" to t.delta, "createDate" to t.time, "description" to t.reason) }
    }
    post("/api/v2/users/{userId}/relations/{targetUserId}/refresh") { c -> c.me; c.store.user(c.p("targetUserId")); done() }
    post("/api/v2/users/{userId}/relations") { c -> c.me; c.relation(c.store.users[c.str("userId").orEmpty()]?.id ?: throw ApiFail("E40374", "no relation")) }
    get("/api/v2/users/{userId}/relations/{targetUserId}") { c -> c.me; c.relation(c.store.users[c.p("targetUserId")]?.id ?: throw ApiFail("E40374", "no relation")) }
    post("/api/v2/users/{userId}/block") { c -> c.block(c.store.users[c.str("userId").orEmpty()]?.id ?: throw ApiFail("E40374", "no such user"), true) }
    put("/api/v2/users/{userId}/languages") { c ->
        val u = c.self()
        if (c.json.has("speaking") && !c.json.get("speaking").isJsonNull) u.speaking = c.list("speaking").filter { it in languages }.take(3)
        if (c.json.has("learning") && !c.json.get("learning").isJsonNull) u.learning = c.list("learning").filter { it in languages }.take(3)
        done()
    }
    delete("/api/v2/users/{userId}/languages") { c ->
        val u = c.self()
        u.speaking = u.speaking - c.list("speaking").toSet()
        u.learning = u.learning - c.list("learning").toSet(); done()
    }
    get("/api/v2/users/{userId}/visitors") { c ->
        val u = c.self()
        val list = u.visitors.entries.mapNotNull { (id, t) -> c.store.users[id]?.let { it to t } }
            .let { l -> if (c.q("sort") == "TOP") l.sortedByDescending { u.visitCounts[it.first.id] } else l.sortedByDescending { it.second } }
        c.paged(list, extra = mapOf("header" to mapOf("title" to "${list.size} visitors", "description" to "People who opened your profile", "image" to (c.img(u.imageKey) ?: staticImg("avatar"))))) { (v, t) -> mapOf("user" to c.userView(v), "visitDate" to t, "times" to (u.visitCounts[v.id] ?: 1)) }
    }
    post("/api/v2/users/{userId}/follow") { c -> c.follow(c.p("userId"), true); done() }
    put("/api/v2/users/{userId}/feeling") { c ->
        val u = c.self()
        u.feeling = c.int("status") ?: c.int("relationshipStatus") ?: throw ApiFail("E40000", "missing status")
        ok(mapOf("relationshipStatus" to u.feeling, "status" to u.feeling))
    }
    post("/api/v2/users/{userId}/votes") { c ->
        val u = c.self()
        u.mbti = typeOf(c.str("id").orEmpty()); done()
    }
    // SocialApi / ProfileApi stats
    get("/api/v2/users/{userId}/social_stats") { c ->
        val u = c.store.user(c.p("userId"))
        ok(mapOf("followers" to c.store.follows.count { it.second == u.id }, "following" to c.store.follows.count { it.first == u.id },
            "visitors" to u.visitors.size, "likes" to c.store.likes.count { it.second == u.id }))
    }
    get("/api/v2/users/{userId}/stats") { c ->
        val u = c.store.user(c.p("userId"))
        ok(mapOf("posts" to c.store.posts.values.count { it.authorId == u.id && !it.deleted }, "replies" to c.store.replies.values.count { it.authorId == u.id && !it.deleted },
            "votes" to c.store.profiles.values.count { u.id in it.votes }, "analyses" to c.store.analyses.values.count { it.authorId == u.id },
            "saved" to u.saved.size, "boards" to c.store.boards.values.count { u.id in it.members }))
    }
    get("/api/v2/fortune_telling/status") { c -> c.fortuneStatus() }

    // UserRepository.Api
    fun follows(c: Call, of: String, following: Boolean): List<User> {
        val uid = c.store.user(of).id
        return c.store.follows.filter { if (following) it.first == uid else it.second == uid }.mapNotNull { c.store.users[if (following) it.second else it.first] }
            .filter { matches(it.username, c.q("query")) }.reversed()
    }
    for (kind in listOf("following", "followers")) {
        get("/api/v2/users/{userId}/$kind") { c -> c.cursor(follows(c, c.p("userId"), kind == "following")) { c.userView(it) } }
        get("/api/v2/users/{userId}/$kind/search") { c -> c.cursor(follows(c, c.p("userId"), kind == "following")) { c.userView(it) } }
    }
    get("/api/v2/users/{userId}/following/ai_friends") { c ->
        val uid = c.store.user(c.p("userId")).id
        c.cursor(c.store.aiFriends.values.filter { uid in it.followers }) { c.aiView(it) }
    }
    post("/api/v2/users/{userId}/following") { c ->
        c.self(); c.follow(c.str("userId").orEmpty(), true); ok(mapOf("followRelationStatus" to c.followStatus(c.str("userId").orEmpty())))
    }
    delete("/api/v2/users/{userId}/following/{targetUserId}") { c -> c.self(); c.follow(c.p("targetUserId"), false); ok(mapOf("followRelationStatus" to "none")) }
    put("/api/v2/users/{userId}/username") { c ->
        val u = c.self()
        val name = c.str("username")?.trim().orEmpty()
        if (!Regex("^[A-Za-z0-9_.]{2,20}$").matches(name)) throw ApiFail("E40000", "2-20 letters, digits, _ or .")
        if (c.store.users.values.any { it.id != u.id && it.username.equals(name, ignoreCase = true) }) throw ApiFail("E40900", "username is taken")
        u.username = name; u.nameFromSignIn = false; done()
    }
    put("/api/v2/users/{userId}/bio") { c -> val u = c.self(); u.bio = c.str("bio").orEmpty().take(500); done() }
    put("/api/v2/users/{userId}/from") { c -> val u = c.self(); u.from = c.str("from").orEmpty().take(60); done() }
    put("/api/v2/users/{userId}/pronouns") { c -> val u = c.self(); u.pronouns = c.list("pronouns").take(3); done() }
    // My voice introduction (LeaveUserAudioViewModel): the uploaded clip's metadata replaces the saved one.
    put("/api/v2/users/{userId}/voice") { c -> val u = c.self(); u.audios = c.list("audios").ifEmpty { throw ApiFail("E40000", "missing audio") }.take(1); done() }
    delete("/api/v2/users/{userId}/voice") { c -> val u = c.self(); if (u.audios.isEmpty()) throw ApiFail("E40401", "no voice message"); u.audios = emptyList(); done() }
    get("/api/v2/users/{userId}/institution") { c -> ok(institutionOf(c.store.user(c.p("userId")))) }
    put("/api/v2/users/{userId}/institution") { c ->
        val u = c.self()
        u.institution = c.str("institution")?.takeIf { it.isNotBlank() }
        u.educationLevel = c.str("educationLevel")?.takeIf { it in educationLevels } ?: ""
        u.graduationYear = c.int("graduationYear")?.takeIf { it > 0 } ?: 0
        ok(institutionOf(u))
    }
    fun work(u: User) = u.job?.let { mapOf("job" to it, "company" to (u.company ?: ""), "display" to listOfNotNull(it, u.company?.takeIf { c -> c.isNotEmpty() }).joinToString(" @ ")) }
    get("/api/v2/users/{userId}/work") { c -> ok(work(c.store.user(c.p("userId")))) }
    put("/api/v2/users/{userId}/work") { c ->
        val u = c.self()
        u.job = c.str("job")?.takeIf { it.isNotBlank() }
        u.company = c.str("company")
        ok(work(u))
    }
    put("/api/v2/users/{userId}/locale") { c -> val u = c.self(); u.locale = c.list("languages").firstOrNull()?.substringBefore('-') ?: u.locale; done() }
    get("/api/v2/users/{userId}/activities") { c ->
        val u = c.store.user(c.p("userId"))
        val posts = c.store.posts.values.filter { it.authorId == u.id && !it.deleted }
        val votes = c.store.profiles.values.filter { u.id in it.votes }
        ok(mapOf("activities" to listOfNotNull(
            posts.takeIf { it.isNotEmpty() }?.let { mapOf("type" to "community", "count" to it.size, "updateTimestamp" to it.maxOf { p -> p.createdAt },
                "boards" to it.mapNotNull { p -> c.store.boards[p.boardId] }.distinct().map { b -> c.boardView(b) }) },
            votes.takeIf { it.isNotEmpty() }?.let { mapOf("type" to "personality", "count" to it.size, "profiles" to it.take(5).map { p -> c.profileView(p) }) },
            u.saved.mapNotNull { c.store.profiles[it] }.takeIf { it.isNotEmpty() }?.let { mapOf("type" to "database", "count" to it.size, "profiles" to it.take(5).map { p -> c.profileView(p) }) })))
    }

    post("/api/v2/bubbles") { c ->
        val u = c.me
        val msg = c.str("message")?.takeIf { it.isNotBlank() && it.length <= 100 } ?: throw ApiFail("E40000", "bad message")
        val key = "bubble:${java.time.LocalDate.now()}"
        if ((u.adCallbacks[key] ?: 0) >= 1) {
            if (c.bool("allowConsumeCoins") != true) throw ApiFail("E40649", "bubble needs coins")
            c.consumeCoins(u, "bubble")
        }
        u.adCallbacks[key] = (u.adCallbacks[key] ?: 0) + 1
        u.bubble = msg; done()
    }
    post("/api/v2/images/sign") { c ->
        val ct = c.str("contentType") ?: "image/jpeg"
        if (!ct.startsWith("image/")) throw ApiFail("E40000", "not an image")
        c.signUpload("image", ct, mapOf("bizType" to (c.int("bizType") ?: 0), "width" to (c.int("width") ?: 0), "height" to (c.int("height") ?: 0),
            "isGiphy" to (c.bool("isGiphy") ?: false)))
    }
    post("/api/v2/audios/sign") { c -> c.signUpload("audio", c.str("contentType") ?: "audio/mp4", mapOf("duration" to (c.int("duration") ?: 0))) }
}
