// Boards and reports of the stand-in backend (see Server.kt; paths of the app's Retrofit interfaces).
package stubserver

val boardTypes = listOf("general" to "General", "subcategory" to "Works", "profile" to "Characters")
val reportRules = listOf(
    mapOf("id" to "1", "ruleName" to "Spam", "ruleType" to "spam", "description" to "Ads or repeated content", "cases" to emptyList<String>(), "parent" to ""),
    mapOf("id" to "2", "ruleName" to "Harassment", "ruleType" to "abuse", "description" to "Attacks a person", "cases" to emptyList<String>(), "parent" to ""),
    mapOf("id" to "21", "ruleName" to "Hate speech", "ruleType" to "abuse", "description" to "", "cases" to emptyList<String>(), "parent" to "2"),
    mapOf("id" to "3", "ruleName" to "Other", "ruleType" to "other", "description" to "", "cases" to emptyList<String>(), "parent" to ""),
)

fun Call.boardFull(b: Board): Map<String, Any?> {
    val mod = viewer?.id?.let { it in b.mods } == true
    return boardView(b) + mapOf("isBoardMod" to mod, "isModerated" to b.mods.isNotEmpty(), "boardConstraints" to emptyList<String>(),
        "boardModPrivileges" to (if (mod) listOf("pin", "delete") else emptyList()), "relatedBoards" to emptyList<Any>(),
        "globalRules" to listOf("Be kind."), "rules" to emptyList<Any>(), "needApprove" to b.needApprove, "needJoinMessage" to false, "joinToPost" to false,
        "boardID" to b.id, "members" to b.members.size,
        // The board page reads the viewer's relation, its wiki and its source as an object (what the board is about).
        "userBoardRelation" to relation(b), "joinBoardStrategy" to joinStrategy(b), "wiki" to b.description,
        "source" to mapOf("type" to b.source, "categoryID" to "", "propertyID" to "", "profileID" to (if (b.source == "profile") b.sourceId else ""),
            "subcategoryID" to (if (b.source == "subcategory") b.sourceId else ""), "subcategoryName" to (store.subcategories[b.sourceId]?.name ?: "")))
}

fun Call.boardOf(source: String, id: String): Board {
    store.boards.values.firstOrNull { it.source == source && it.sourceId == id }?.let { return it }
    val name = when (source) {
        "profile" -> store.profile(id).name
        "subcategory" -> store.subcategories[id]?.name ?: throw ApiFail("E40401", "subcategory not found")
        else -> throw ApiFail("E40000", "bad source")
    }
    return Board("b" + store.newId(), name, "Talk about $name.", source, id).also { store.boards[it.id] = it }
}

fun boardRoutes(s: StubServer) = with(s.router) {
    get("/api/v2/community/boards/{boardId}/info") { c -> ok(mapOf("board" to c.boardFull(c.store.board(c.p("boardId"))))) }
    get("/api/v2/community/boards/{boardId}") { c -> ok(mapOf("board" to c.boardFull(c.store.board(c.p("boardId"))))) }
    get("/api/v2/community/boards/{boardId}/detail") { c ->
        val b = c.store.board(c.p("boardId"))
        ok(c.boardFull(b) + mapOf("board" to c.boardFull(b), "topUserPosts" to c.sorted(c.visiblePosts().filter { it.boardId == b.id }, "hot").take(3).map { c.postView(it) },
            "mods" to b.mods.mapNotNull { c.store.users[it] }.map { c.userView(it) }))
    }
    get("/api/v2/community/boards/{boardId}/join_info") { c -> ok(c.boardFull(c.store.board(c.p("boardId")))) }
    get("/api/v2/community/search/boards") { c ->
        val joinedBy = c.q("userID")?.let { c.store.user(it).id }
        c.cursor(c.store.boards.values.filter { matches(it.name, c.q("query")) && (joinedBy == null || joinedBy in it.members) }) { c.boardView(it) }
    }
    get("/api/v2/community/board_types") { c ->
        val first = boardTypes.first().first
        val pg = c.page(c.store.boards.values.filter { it.source == "board" }) { c.boardView(it) }
        ok(mapOf("boardTypes" to boardTypes.map { mapOf("id" to it.first, "name" to it.second) },
            "defaultTopic" to mapOf("boardTypeID" to first, "cursor" to pg.cursor, "results" to pg.items)))
    }
    get("/api/v2/community/board_types/{typeId}/boards") { c ->
        if (boardTypes.none { it.first == c.p("typeId") }) throw ApiFail("E40401", "board type not found")
        val t = c.p("typeId").let { if (it == "general") "board" else it }
        val pg = c.page(c.store.boards.values.filter { it.source == t }) { c.boardView(it) }
        ok(mapOf("boardTypeID" to c.p("typeId"), "cursor" to pg.cursor, "results" to pg.items))
    }
    post("/api/v2/community/boards/{boardId}/members") { c ->
        val b = c.store.board(c.p("boardId"))
        if (b.needApprove) b.pending += c.me.id else b.members += c.me.id
        ok(mapOf("needApprove" to b.needApprove))
    }
    delete("/api/v2/community/boards/{boardId}/members/me") { c -> c.store.board(c.p("boardId")).members -= c.me.id; done() }
    get("/api/v2/community/followed_boards") { c ->
        val u = c.me
        val pg = c.page(c.store.boards.values.filter { u.id in it.members }) { c.boardView(it) }
        ok(mapOf("boards" to pg.items, "cursor" to pg.cursor, "total" to pg.total, "trendingImage" to staticImg("trending")))
    }
    post("/api/v2/community/board_sources") { c -> ok(mapOf("id" to c.boardOf(c.str("source").orEmpty(), c.str("id").orEmpty()).id)) }

    // ReportApi
    post("/api/v2/users/{userId}/reports/feeds") { c ->
        c.store.reports += mapOf("by" to c.me.id, "source" to "irl_feed", "sourceID" to c.str("userId"), "time" to System.currentTimeMillis()); done()
    }
    get("/api/v2/reports/sources/{source}/{sourceId}") { c ->
        val id = c.p("sourceId")
        val name = when (c.p("source")) {
            "post" -> c.store.post(id).let { "${it.title}: ${it.content}" }
            "post_reply", "reply" -> c.store.reply(id).content
            "user" -> c.store.user(id).username
            "profile" -> c.store.profile(id).name
            "group_chat" -> c.store.groups[id]?.name ?: throw ApiFail("E40401", "not found")
            "profile_reaction" -> c.store.reactions.firstOrNull { it.id == id }?.comment ?: throw ApiFail("E40401", "not found")
            "subcategory" -> c.store.subcategories[id]?.name ?: throw ApiFail("E40401", "not found")
            "analysis" -> c.store.analyses[id]?.content ?: throw ApiFail("E40401", "not found")
            "analysis_reply" -> c.store.analysisReplies[id]?.content ?: throw ApiFail("E40401", "not found")
            "ai_friend" -> c.store.aiFriends[id]?.name ?: throw ApiFail("E40401", "not found")
            else -> throw ApiFail("E40401", "unknown source")
        }
        // The rules to pick from for this item: the top-level rules in one group.
        ok(mapOf("rules" to mapOf("title" to "Report \"$name\"", "items" to listOf(
            mapOf("title" to "", "rules" to reportRules.filter { it["parent"] == "" }.map { it + ("createDate" to 0L) })))))
    }
    get("/api/v2/reports/rules") { c ->
        val parent = c.q("ruleID").orEmpty()
        ok(reportRules.filter { it["parent"] == parent }.map { it + ("createDate" to 0L) })
    }
    post("/api/v2/reports") { c ->
        val u = c.me
        if (reportRules.none { it["id"] == c.str("ruleID") }) throw ApiFail("E40000", "unknown rule")
        c.store.reports += mapOf("by" to u.id, "reason" to c.str("reason"), "ruleID" to c.str("ruleID"), "source" to c.str("source"),
            "sourceID" to c.str("sourceID"), "time" to System.currentTimeMillis()); done()
    }
}
