// Personality catalog of the stand-in backend (see Server.kt): onboarding, types, categories/profiles, search, home summary,
// profile reactions, chemistry, share links.
package stubserver

val mbtiTypes = listOf("INTJ", "INTP", "ENTJ", "ENTP", "INFJ", "INFP", "ENFJ", "ENFP", "ISTJ", "ISFJ", "ESTJ", "ESFJ", "ISTP", "ISFP", "ESTP", "ESFP")

fun typeOf(id: String): String = id.removePrefix("mbti-").uppercase().takeIf { it in mbtiTypes } ?: throw ApiFail("E40401", "unknown type")

/** Shared letters of two types, 0..4, as a 0..100 chemistry value (opposite N/S and same J/P read as a good match). */
fun chemistry(a: String, b: String): Int {
    if (a.length != 4 || b.length != 4) return 50
    var v = 40
    if (a[1] == b[1]) v += 25
    if (a[0] != b[0]) v += 15
    if (a[2] != b[2]) v += 10
    if (a[3] == b[3]) v += 10
    return v.coerceAtMost(100)
}

/**
 * A four-letter type's eight cognitive functions, its own four (dominant to inferior, e.g. INFP: Fi Ne Si Te) then the same
 * of the other attitude (Fe Ni Se Ti): the extraverted one is the judging letter for a J, the perceiving one for a P.
 */
fun cognitiveFunctions(t: String): List<String> {
    val other = mapOf('N' to 'S', 'S' to 'N', 'T' to 'F', 'F' to 'T')
    val j = t[3] == 'J'
    val extraverted = "${if (j) t[2] else t[1]}e"
    val introverted = "${if (j) t[1] else t[2]}i"
    val (dom, aux) = if (t[0] == 'E') extraverted to introverted else introverted to extraverted
    val own = listOf(dom, aux, "${other[aux[0]]}${dom[1]}", "${other[dom[0]]}${aux[1]}")
    return own + own.map { "${it[0]}${if (it[1] == 'i') 'e' else 'i'}" }
}

fun Call.mbtiView(t: String) = personality(t) + mapOf("title" to t, "banners" to emptyList<Any>(), "leftImage" to staticImg("left_$t"),
    "rightImage" to staticImg("right_$t"), "showPlanet" to true, "welcome" to "Welcome, $t", "archetype" to t, "personalityImage" to staticImg("type_$t"),
    "personalityDescription" to "$t in short.", "chatDescription" to "", "chemistryDescription" to "", "chemistryLink" to null)

fun Call.topType(p: Profile): String = p.votes.values.groupingBy { it }.eachCount().maxByOrNull { it.value }?.key ?: p.mbti

// Level 1 is the closest relation (the app's relation guide reads it so), 4 the farthest.
fun Call.relationView(t: String, other: String?) = mapOf("level" to ((100 - chemistry(t, other ?: t)) / 20 + 1), "link" to "", "type" to t, "shown" to (other != null),
    "chemistryValue" to chemistry(t, other ?: t).toDouble(), "sharedValue" to "", "communication" to "", "ask" to null)

fun matches(text: String, q: String?): Boolean = q.isNullOrBlank() || text.contains(q.trim(), ignoreCase = true)

fun Call.catalogProfiles(): List<Profile> = store.profiles.values.filter { it.subcatId.isNotEmpty() }

fun Call.suggestion(p: Profile?, s: Subcategory?, b: Board?, text: String?) = mapOf("profile" to p?.let { profileView(it) },
    "subcategory" to s?.let { subcategoryView(it) }, "board" to b?.let { boardView(it) }, "text" to text)

fun catalogRoutes(s: StubServer) = with(s.router) {
    // ApiService (onboarding)
    get("/api/v2/onboarding/mbti") { c -> c.cursor(mbtiTypes, def = 16) { c.mbtiView(it) } }
    get("/api/v2/personalities/{id}/intro") { c ->
        val t = typeOf(c.p("id"))
        val best = mbtiTypes.filter { it != t }.sortedByDescending { chemistry(t, it) }.take(3)
        val good = best.map { o -> mapOf("compatibilityRelation" to c.relationView(t, o), "personality" to c.mbtiView(o), "traits" to listOf("steady"),
            "profiles" to c.catalogProfiles().filter { c.topType(it) == o }.take(3).map { c.profileView(it) }) }
        ok(mapOf("title" to t, "description" to "What $t is like.", "traits" to listOf("curious", "loyal"), "goodChemistry" to good, "mostCompatibles" to good,
            "profiles" to c.catalogProfiles().filter { c.topType(it) == t }.map { c.profileView(it) }, "step" to 0))
    }
    post("/api/v2/onboarding/bubbles/send") { c ->
        val msg = c.str("message").orEmpty()
        if (msg.isBlank() || msg.length > 100) throw ApiFail("E40000", "bad message")
        c.me.bubble = msg; ok(mapOf("send" to true))
    }
    get("/api/v2/onboarding/bubbles/config") { ok(mapOf("allowSkip" to true, "maxMessageLength" to 100, "placeholder" to "Your top 5 artists",
        "successPage" to mapOf("title" to "Sent!", "text" to "People who match will see it."))) }
    get("/api/v2/onboarding/configs") { ok(mapOf("pages" to (1..3).map { mapOf("title" to "Step $it", "description" to "", "image" to staticImg("ob_$it"), "backgroundImage" to staticImg("obbg_$it")) })) }
    for (path in listOf("/api/v2/onboarding/interests/categories", "/api/v2/onboarding/interests/categories/v3"))
        get(path) { c -> c.cursor(c.store.categories.values.toList(), def = 50) { c.categoryView(it) } }
    post("/api/v2/onboarding/interests/subcategories/queries") { c ->
        val ids = c.list("categoryIDs").toSet()
        c.cursor(c.store.subcategories.values.filter { ids.isEmpty() || it.categoryId in ids }, def = 50) { c.subcategoryView(it) }
    }
    post("/api/v2/onboarding/interests/categories") { c ->
        val u = c.me
        u.categoryIds = c.list("categoryIDs").filter { it in c.store.categories }
        ok(mapOf("categoryIDs" to u.categoryIds, "subcategories" to c.store.subcategories.values.filter { it.categoryId in u.categoryIds }.map { c.subcategoryView(it) },
            "irl" to u.irlEnabled))
    }
    post("/api/v2/onboarding/interests/subcategories") { c ->
        val u = c.me
        u.subcategoryIds = c.list("subcategoryIDs").filter { it in c.store.subcategories }
        u.isNewUser = false; done()
    }
    post("/api/v2/onboarding/app_experience") { c -> ok(mapOf("id" to c.list("id"))) }
    post("/api/v2/onboarding/gender") { c ->
        val u = c.me
        u.gender = c.str("gender")?.takeIf { it.isNotBlank() } ?: throw ApiFail("E40000", "missing gender")
        ok(mapOf("genderStatus" to mapOf("gender" to u.gender, "icon" to null, "pronouns" to u.pronouns)))
    }

    // PersonalityApi
    get("/api/v2/types") { c -> c.cursor(listOf("MBTI")) { mapOf("name" to it, "types" to mbtiTypes.map { t -> c.mbtiView(t) }, "isByLocalQuery" to false) } }
    get("/api/v2/summary/types") { c ->
        val mine = c.viewer?.mbti
        ok(mapOf("title" to "Planets", "results" to mbtiTypes.map { t -> mapOf("id" to "mbti-$t", "personality" to t, "image" to staticImg("planet_$t"),
            "compatibility" to mine?.let { "${chemistry(it, t)}%" }, "isMe" to (t == mine), "emoji" to "", "archType" to t) }))
    }
    get("/api/v2/personalities/{typeId}/filters") { c -> typeOf(c.p("typeId")); ok(filtersOf(c)) }
    get("/api/v2/personalities/{typeId}/cards") { c -> ok(mapOf("personality" to c.mbtiView(typeOf(c.p("typeId"))), "translationOn" to false)) }
    get("/api/v2/personalities/{typeId}/pureProfiles") { c ->
        val t = typeOf(c.p("typeId"))
        c.cursor(c.inSource(c.catalogProfiles()).filter { c.topType(it) == t }) { c.profileView(it) }
    }

    // SearchApi / SearchUserApi
    get("/api/v2/search/top") { c ->
        val q = c.q("query")
        ok(mapOf("profiles" to c.catalogProfiles().filter { matches(it.name, q) }.take(5).map { c.profileView(it) },
            "subcategories" to c.store.subcategories.values.filter { matches(it.name, q) }.take(5).map { c.subcategoryView(it) },
            "boards" to c.store.boards.values.filter { matches(it.name, q) }.take(5).map { c.boardView(it) }))
    }
    get("/api/v2/search/profiles") { c ->
        c.bare(c.catalogProfiles().filter { matches(it.name, c.q("query")) && (c.q("catID").isNullOrEmpty() || c.store.subcategories[it.subcatId]?.categoryId == c.q("catID")) &&
            (c.q("pid").isNullOrEmpty() || c.topType(it) == c.q("pid")?.removePrefix("mbti-")) }) { c.profileView(it) }
    }
    get("/api/v2/search/filters") { c -> ok(filtersOf(c)) }
    get("/api/v2/search/categories/{id}/suggestion") { c ->
        ok(c.store.subcategories.values.filter { it.categoryId == c.p("id") && matches(it.name, c.q("query")) }.take(c.limit(5)).map { c.suggestion(null, it, null, it.name) })
    }
    get("/api/v2/search/categories/{id}/hot_queries") { c -> ok(c.store.subcategories.values.filter { it.categoryId == c.p("id") }.map { mapOf("key" to it.name, "jumpTo" to "") }) }
    get("/api/v2/search/categories/{id}/subcategories") { c ->
        c.cursor(c.store.subcategories.values.filter { it.categoryId == c.p("id") && matches(it.name, c.q("query")) }) { c.subcategoryView(it) }
    }
    get("/api/v2/search/categories/{id}/profiles") { c ->
        c.cursor(c.catalogProfiles().filter { c.store.subcategories[it.subcatId]?.categoryId == c.p("id") && matches(it.name, c.q("query")) }) { c.profileView(it) }
    }
    get("/api/v2/search/boards") { c -> c.bare(c.store.boards.values.filter { matches(it.name, c.q("query")) }) { c.boardView(it) } }
    get("/api/v2/search/users") { c ->
        val v = c.viewer?.id
        c.bare(c.store.users.values.filter { matches(it.username, c.q("query")) && it.id != v && (it.id to (v ?: "")) !in c.store.blocks }) { c.userView(it) }
    }
    get("/api/v2/search/mentionUsers") { c ->
        ok(c.store.users.values.filter { matches(it.username, c.q("query")) && it.id != c.viewer?.id }.take(c.limit()).map { c.userView(it) })
    }
    get("/api/v2/search/subcategories/{id}/profiles") { c ->
        c.bare(c.catalogProfiles().filter { it.subcatId == c.p("id") && matches(it.name, c.q("query")) }) { c.profileView(it) }
    }
    get("/api/v2/search/subcategories") { c -> c.bare(c.store.subcategories.values.filter { matches(it.name, c.q("query")) }) { c.subcategoryView(it) } }
    get("/api/v2/search/hot_queries") { c ->
        val words = c.catalogProfiles().sortedByDescending { it.votes.size }.take(5).map { mapOf("key" to it.name, "jumpTo" to "") }
        ok(mapOf("count" to words.size, "queries" to words))
    }
    get("/api/v2/search/subcategories/{id}/hot_queries") { c ->
        val words = c.catalogProfiles().filter { it.subcatId == c.p("id") }.map { mapOf("key" to it.name, "jumpTo" to "") }
        ok(mapOf("count" to words.size, "queries" to words))
    }
    get("/api/v2/search/subcategories/{id}/profiles/suggestion") { c ->
        c.cursor(c.catalogProfiles().filter { it.subcatId == c.p("id") && matches(it.name, c.q("query")) }, def = 5) { c.suggestion(it, null, null, it.name) }
    }
    get("/api/v2/search/suggestion/v2") { c ->
        val q = c.q("query")
        val all = c.catalogProfiles().filter { matches(it.name, q) }.map { c.suggestion(it, null, null, it.name) } +
            c.store.subcategories.values.filter { matches(it.name, q) }.map { c.suggestion(null, it, null, it.name) } +
            c.store.boards.values.filter { matches(it.name, q) }.map { c.suggestion(null, null, it, it.name) }
        c.bare(all, def = 5) { it }
    }

    // SummaryApi
    get("/api/v2/summary/greeting") { c ->
        val h = c.q("hour")?.toIntOrNull() ?: 12
        val p = c.catalogProfiles().let { it[Math.floorMod((c.q("dom") ?: "1").hashCode(), it.size)] }
        val t = c.viewer?.mbti ?: c.topType(p)
        ok(mapOf("greeting" to (if (h < 12) "Good morning" else if (h < 18) "Good afternoon" else "Good evening"), "profile" to c.profileView(p),
            "images" to listOf(staticImg("greeting")), "jumpText" to "See ${p.name}", "personality" to c.mbtiView(t)))
    }
    get("/api/v2/summary/discover") { c ->
        ok(mapOf("tabs" to c.store.categories.values.map { mapOf("icon" to staticImg("cat_${it.id}"), "text" to it.name, "desc" to "${it.emoji} ${it.name}",
            "jumpLink" to "pdb://app/profile?pid=mbti-${c.viewer?.mbti ?: mbtiTypes.first()}&cid=${it.id}", "clientType" to "category", "count" to c.store.subcategories.values.count { s -> s.categoryId == it.id }) } +
            mapOf("icon" to staticImg("community"), "text" to "Community", "desc" to "Boards and posts", "jumpLink" to null, "clientType" to "community", "count" to c.store.boards.size)))
    }
    get("/api/v2/summary/tabs_order") { ok(mapOf("headerShows" to true, "tabs" to listOf(mapOf("title" to "Discover", "type" to "discover"),
        mapOf("title" to "Trending", "type" to "trending"), mapOf("title" to "Friends", "type" to "makeFriends")),
        "search" to mapOf("search" to mapOf("type" to "search", "text" to "Search characters")), "searchV2" to null)) }
    get("/api/v2/summary/counts") { c -> ok(mapOf("profileCount" to c.catalogProfiles().size, "boardCount" to c.store.boards.size, "backgroundImage" to null)) }
    get("/api/v2/summary/quizzes") { ok(mapOf("title" to "Quizzes", "results" to listOf(mapOf("subTitle" to "Find your type", "targetLink" to null, "type" to "quiz",
        "results" to listOf(mapOf("id" to "quiz1", "title" to "16 types test", "description" to "12 questions", "image" to staticImg("quiz1"), "targetLink" to "pdb://quiz/1")))))) }
    get("/api/v2/summary/discover_profiles") { c ->
        c.cursor(c.store.subcategories.values.toList()) { s -> mapOf("subcategory" to c.subcategoryView(s), "subTitle" to c.store.categories[s.categoryId]?.name,
            "profiles" to c.catalogProfiles().filter { it.subcatId == s.id }.map { c.profileView(it) }) }
    }
    get("/api/v2/summary/trending_profiles") { c ->
        ok(mapOf("titles" to listOf(mapOf("title" to "Trending", "itemCountPerPage" to 3,
            "profiles" to c.catalogProfiles().sortedByDescending { it.votes.size }.map { c.profileView(it) }))))
    }
    get("/api/v2/summary/make_friends") { c ->
        val others = c.store.users.values.filter { it.id != c.viewer?.id }.take(5).map { c.userView(it) }
        ok(mapOf("title" to "Make friends", "cards" to listOf(mapOf("type" to "bubble", "title" to "Happy bubble", "description" to "Send a bubble",
            "targetLink" to "pdb://bubble", "users" to others, "onlineUserCount" to others.size, "verticalMode" to true))))
    }
    get("/api/v2/summary/chemistry") { c -> ok(mapOf("avatar" to (c.viewer?.let { c.img(it.imageKey) } ?: staticImg("avatar")), "jumpLink" to "pdb://chemistry",
        "selectProfileText" to "Pick a character", "title" to "Chemistry")) }
    get("/api/v2/summary/learning") { ok(mapOf("title" to "Learn", "results" to listOf(mapOf("subTitle" to "Basics", "targetLink" to null,
        "results" to listOf(mapOf("id" to "l1", "title" to "What are the 16 types?", "image" to staticImg("learn1"), "targetLink" to "pdb://learn/1")))))) }
    get("/api/v2/summary/footers") { c -> c.cursor(listOf("Rules" to "rules", "Feedback" to "feedback")) { mapOf("title" to it.first, "type" to it.second, "targetLink" to null, "image" to null) } }
    get("/api/v2/summary/personality_area/all") { c ->
        val t = c.q("id")?.takeIf { it.isNotEmpty() }?.let { typeOf(it) } ?: c.viewer?.mbti ?: "INTJ"
        ok(mapOf("results" to listOf(mapOf("title" to "Today for $t", "description" to "", "chemistry" to null, "selectedFilterID" to "mbti-$t",
            "filters" to mbtiTypes.map { mapOf("id" to "mbti-$it", "personality" to it, "emoji" to "", "image" to null, "isMe" to (it == c.viewer?.mbti), "compatibility" to null) },
            "results" to c.catalogProfiles().filter { c.topType(it) == t }.map { c.profileView(it) }))))
    }

    // CategoryApi
    get("/api/v2/categories/recommend") { c ->
        c.cursor(listOf("For you")) { mapOf("name" to it, "categories" to c.store.categories.values.map { cat -> c.categoryView(cat) + mapOf("i18n" to null, "color" to null) }) }
    }
    get("/api/v2/categories") { c ->
        ok(mapOf("title" to "Categories", "lastBgImage" to null, "results" to c.store.categories.values.map { c.categoryView(it) }))
    }
    get("/api/v2/categories/{categoryId}") { c ->
        val cat = c.store.categories[c.p("categoryId")] ?: throw ApiFail("E40401", "category not found")
        ok(mapOf("category" to c.categoryView(cat) + mapOf("wiki" to "", "property" to null, "bubble" to null, "i18n" to null, "translationOn" to false, "board" to null)))
    }
    get("/api/v2/categories/{categoryId}/subcategories") { c ->
        val id = c.p("categoryId")
        c.cursor(c.store.subcategories.values.filter { it.categoryId == id }.let { l -> if (c.q("sort") == "new") l.reversed() else l }) { c.subcategoryView(it) }
    }
    get("/api/v2/categories/{categoryId}/profiles") { c ->
        val id = c.p("categoryId")
        c.cursor(c.catalogProfiles().filter { c.store.subcategories[it.subcatId]?.categoryId == id }) { c.profileView(it) }
    }

    // ProfileReactionApi
    get("/api/v2/profiles/{id}/myReactionList") { c ->
        val u = c.me
        c.cursor(c.store.reactions.filter { it.profileId == c.p("id") && it.userId == u.id }.reversed()) { c.reactionView(it) }
    }
    get("/api/v2/profiles/{id}/reactionCommentList") { c -> c.cursor(c.store.reactions.filter { it.profileId == c.p("id") && it.comment.isNotEmpty() }.reversed()) { c.reactionView(it) } }
    post("/api/v2/profiles/{id}/reaction") { c ->
        val u = c.me
        val p = c.store.profile(c.p("id"))
        val key = c.str("reaction").orEmpty()
        if (reactionIcons.none { it["key"] == key }) throw ApiFail("E40000", "unknown reaction")
        c.store.reactions += Reaction(c.store.newId("rc"), p.id, u.id, key, c.str("comment").orEmpty()); done()
    }
    delete("/api/v2/profiles/{id}/reaction/{reaction_id}") { c ->
        val u = c.me
        if (!c.store.reactions.removeIf { it.id == c.p("reaction_id") && it.userId == u.id }) throw ApiFail("E40401", "reaction not found")
        done()
    }
    post("/api/v2/profiles/{id}/reaction/{reaction_id}/reply") { c ->
        val u = c.me
        val r = c.store.reactions.firstOrNull { it.id == c.p("reaction_id") } ?: throw ApiFail("E40401", "reaction not found")
        r.replies += u.id to (c.str("comment") ?: throw ApiFail("E40000", "empty comment"))
        c.store.notify(r.userId, u.id, NOTE_USER, TYPE_REPLY, r.replies.last().second, r.profileId, "profile"); done()
    }

    // CompatibilityApi
    post("/api/v2/compatibility/relation") { c ->
        fun side(key: String): Pair<String, Map<String, Any?>> {
            val o = c.json.getAsJsonObject(key) ?: throw ApiFail("E40000", "missing $key")
            val id = o.get("sourceID")?.asString.orEmpty()
            return when (o.get("source")?.asString) {
                "user" -> c.store.user(id).let { (it.mbti ?: "INTJ") to mapOf("name" to it.username, "image" to (c.img(it.imageKey) ?: staticImg("avatar"))) }
                else -> c.store.profile(id).let { c.topType(it) to mapOf("name" to it.name, "image" to staticImg("profile_${it.id}")) }
            }
        }
        val (a, ai) = side("from")
        val (b, bi) = side("target")
        fun info(t: String, i: Map<String, Any?>) = mapOf("mbti" to t, "info" to i, "functionList" to cognitiveFunctions(t).mapIndexed { n, f -> mapOf("index" to n, "function" to f, "emoji" to "") })
        ok(mapOf("from" to info(a, ai), "target" to info(b, bi), "chemistryValue" to chemistry(a, b), "sharedValue" to "Shared: ${a.filterIndexed { i, ch -> b[i] == ch }}",
            "relation" to if (chemistry(a, b) >= 70) "Great match" else "Worth a try", "communication" to "Talk it out."))
    }

    // ShareApi
    get("/api/v2/share/fullLinks") { c ->
        val src = c.q("source").orEmpty()
        val id = c.q("sourceID").orEmpty()
        val profile = when (src) { "profile" -> c.store.profiles[id]; "analysis" -> c.store.analyses[id]?.let { c.store.profiles[it.profileId] }; else -> null }
        val board = if (src == "board") c.store.boards[id] else c.store.posts[id]?.let { c.store.boards[it.boardId] }
        val found = profile != null || board != null || c.store.posts.containsKey(id)
        ok(mapOf("found" to found, "result" to if (!found) null else mapOf("id" to id, "type" to src, "profile" to profile?.let { c.profileView(it) },
            "board" to board?.let { c.boardView(it) }), "url" to "${s.baseUrl}/s/$src/$id", "webURL" to "${s.baseUrl}/s/$src/$id"))
    }
}

/** A profile's reaction summaries (count and share of each, the viewer's own marked) and the reactions left with a comment. */
fun Call.profileReactions(p: Profile): Map<String, Any> {
    val all = store.reactions.filter { it.profileId == p.id }
    val summaries = reactionIcons.map { icon ->
        val n = all.count { it.reaction == icon["key"] }
        mapOf("profileReaction" to icon, "count" to n, "percentage" to (if (all.isEmpty()) 0 else n * 100 / all.size),
            "selected" to all.any { it.reaction == icon["key"] && it.userId == viewer?.id })
    }
    return mapOf("summaries" to summaries, "userReactions" to all.filter { it.comment.isNotEmpty() }.reversed().map { reactionView(it) })
}

fun Call.reactionView(r: Reaction) = mapOf("id" to r.id, "profileReaction" to reactionIcons.first { it["key"] == r.reaction }, "comment" to r.comment,
    "user" to store.users[r.userId]?.let { userView(it) }, "profile" to store.profiles[r.profileId]?.let { profileView(it) }, "createDate" to r.createdAt)

fun Call.inSource(list: List<Profile>): List<Profile> {
    val src = q("source").orEmpty()
    val id = q("sourceID").orEmpty()
    if (id.isEmpty()) return list
    return list.filter { p -> when (src) { "category" -> store.subcategories[p.subcatId]?.categoryId == id; "subcategory" -> p.subcatId == id; else -> true } }
}

fun filtersOf(c: Call) = mapOf("selectedPropertyIndex" to 0, "results" to c.store.categories.values.map { cat ->
    mapOf("name" to cat.name, "source" to "category", "sourceID" to cat.id, "image" to staticImg("cat_${cat.id}"), "catIcon" to staticImg("cat_${cat.id}"),
        "subFilters" to c.store.subcategories.values.filter { it.categoryId == cat.id }.map { s ->
            mapOf("name" to s.name, "source" to "subcategory", "sourceID" to s.id, "image" to null, "catIcon" to null, "subFilters" to null) })
})
