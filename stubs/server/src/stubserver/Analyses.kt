// Profile analyses (typing comments) and their replies of the stand-in backend (see Server.kt; paths of the app's Retrofit interfaces).
package stubserver

fun Call.analysisView(a: Analysis): Map<String, Any?> {
    val replies = store.analysisReplies.values.filter { it.postId == a.id && !it.deleted }
    val typing = store.profiles[a.profileId]?.votes?.get(a.authorId)
    return mapOf("id" to a.id, "analysisId" to a.id, "profileId" to a.profileId, "type" to "analysis", "author" to userView(store.user(a.authorId)),
        "content" to a.content, "createTimestamp" to a.createdAt, "updateTimestamp" to a.updatedAt, "commentCount" to replies.size,
        "likeCount" to a.votes.values.count { it == 1 }, "dislikeCount" to a.votes.values.count { it == 2 }, "myLikeDislikeAction" to (viewer?.let { a.votes[it.id] } ?: 0),
        "isHidden" to false, "isPinned" to a.pinned, "beenCommentedByMe" to replies.any { it.authorId == viewer?.id },
        "beenSavedByMe" to store.collections.values.any { col -> col.ownerId == viewer?.id && col.items.any { it.second == "analysis" && it.third == a.id } },
        "userTypings" to listOfNotNull(typing?.let { mapOf("personality" to it, "system" to a.system) }),
        "profile" to store.profiles[a.profileId]?.let { profileView(it) }, "awardSummary" to awardSummary("analysis", a.id), "isAwardPin" to false)
}

fun Call.analysisReplyView(r: Reply): Map<String, Any?> {
    val to = r.replyToId?.let { store.analysisReplies[it] }
    return mapOf("id" to r.id, "analysisId" to r.postId, "profileId" to r.boardId, "referId" to r.replyToId, "type" to "analysis_reply",
        "author" to userView(store.user(r.authorId)), "content" to r.content, "createTimestamp" to r.createdAt, "updateTimestamp" to r.updatedAt,
        "commentCount" to store.analysisReplies.values.count { !it.deleted && store.answers(it, r) }, "likeCount" to r.votes.values.count { it == 1 }, "dislikeCount" to r.votes.values.count { it == 2 },
        "myLikeDislikeAction" to (viewer?.let { r.votes[it.id] } ?: 0), "isHidden" to false, "isPinned" to false, "beenCommentedByMe" to false, "beenSavedByMe" to false,
        "replyToUsername" to to?.let { store.users[it.authorId]?.username }, "replyToUid" to to?.authorId, "userTypings" to emptyList<Any>(),
        "awardSummary" to awardSummary("analysis_reply", r.id), "isAwardPin" to false)
}

fun Call.analysis(): Analysis = store.analyses[p("analysisId")]?.takeIf { it.profileId == p("profileId") } ?: throw ApiFail("E40401", "analysis not found")
fun Call.analysisReply(a: Analysis): Reply = store.analysisReplies[p("replyId")]?.takeIf { it.postId == a.id && !it.deleted } ?: throw ApiFail("E40401", "reply not found")

fun analysisRoutes(s: StubServer) = with(s.router) {
    get("/api/v2/profiles/{profileId}/analyses") { c ->
        val p = c.store.profile(c.p("profileId"))
        val all = c.store.analyses.values.filter { it.profileId == p.id && (c.q("system").isNullOrEmpty() || it.system.equals(c.q("system"), true)) }
            .sortedWith(compareByDescending<Analysis> { it.pinned }.thenByDescending { a -> a.votes.values.count { it == 1 } }.thenByDescending { it.createdAt })
        c.paged(all) { c.analysisView(it) }
    }
    get("/api/v2/profiles/{profileId}/analyses/{analysisId}") { c -> ok(mapOf("analysis" to c.analysisView(c.analysis()))) }
    get("/api/v2/profiles/{profileId}/analyses/{analysisId}/replies") { c ->
        val a = c.analysis()
        val all = c.store.analysisReplies.values.filter { it.postId == a.id && !it.deleted && it.replyToId == null }
        c.paged(if (c.q("sort") == "new") all.sortedByDescending { it.createdAt } else all.sortedBy { it.createdAt }) { c.analysisReplyView(it) }
    }
    get("/api/v2/profiles/{profileId}/analyses/limit") { c ->
        val u = c.me
        val p = c.store.profile(c.p("profileId"))
        if (c.store.analyses.values.any { it.profileId == p.id && it.authorId == u.id }) throw ApiFail("E40900", "you already wrote an analysis")
        done()
    }
    post("/api/v2/profiles/{profileId}/analyses") { c ->
        val u = c.me
        val p = c.store.profile(c.p("profileId"))
        val text = c.str("comment")?.takeIf { it.isNotBlank() } ?: throw ApiFail("E40000", "empty analysis")
        if (c.store.analyses.values.any { it.profileId == p.id && it.authorId == u.id }) throw ApiFail("E40900", "you already wrote an analysis")
        val a = Analysis(c.store.newId("an"), p.id, u.id, text, "MBTI")
        c.store.analyses[a.id] = a
        ok(mapOf("analysis" to c.analysisView(a)))
    }
    put("/api/v2/profiles/{profileId}/analyses/{analysisId}") { c ->
        val a = c.analysis()
        if (a.authorId != c.me.id) throw ApiFail("E40300", "not your analysis")
        a.content = c.str("comment")?.takeIf { it.isNotBlank() } ?: throw ApiFail("E40000", "empty analysis")
        a.updatedAt = System.currentTimeMillis()
        ok(mapOf("analysis" to c.analysisView(a)))
    }
    delete("/api/v2/profiles/{profileId}/analyses/{analysisId}") { c ->
        val a = c.analysis()
        if (a.authorId != c.me.id) throw ApiFail("E40300", "not your analysis")
        c.store.analyses.remove(a.id); done()
    }
    post("/api/v2/profiles/{profileId}/analyses/{analysisId}/pin") { c ->
        if (c.me.modType and 1 == 0) throw ApiFail("E40300", "only moderators pin analyses")
        val a = c.analysis()
        a.pinned = true; done()
    }
    delete("/api/v2/profiles/{profileId}/analyses/{analysisId}/pin") { c ->
        if (c.me.modType and 1 == 0) throw ApiFail("E40300", "only moderators pin analyses")
        val a = c.analysis()
        a.pinned = false; done()
    }
    put("/api/v2/profiles/{profileId}/analyses/{analysisId}/vote") { c ->
        val a = c.analysis()
        c.vote(a.votes, c.voteType(), a.authorId, mapOf("id" to a.id), "analysis"); done()
    }
    put("/api/v2/profiles/{profileId}/analyses/{analysisId}/replies/{replyId}/vote") { c ->
        val r = c.analysisReply(c.analysis())
        c.vote(r.votes, c.voteType(), r.authorId, mapOf("id" to r.id), "analysis_reply"); done()
    }
    post("/api/v2/profiles/{profileId}/analyses/{analysisId}/replies") { c ->
        val u = c.me
        val a = c.analysis()
        val text = c.str("comment")?.takeIf { it.isNotBlank() } ?: throw ApiFail("E40000", "empty reply")
        val to = c.str("replyToId")?.takeIf { it.isNotEmpty() }?.let { id -> c.store.analysisReplies[id]?.takeIf { it.postId == a.id } ?: throw ApiFail("E40401", "reply not found") }
        val r = Reply(c.store.newId("ar"), a.id, a.profileId, u.id, text, null, to?.id)
        c.store.analysisReplies[r.id] = r
        c.store.notify(to?.authorId ?: a.authorId, u.id, NOTE_USER, TYPE_REPLY, text, r.id, "analysis_reply")
        c.mentions(text, u, r.id, "analysis_reply")
        ok(mapOf("analysisReply" to c.analysisReplyView(r)))
    }
    put("/api/v2/profiles/{profileId}/analyses/{analysisId}/replies/{replyId}") { c ->
        val r = c.analysisReply(c.analysis())
        if (r.authorId != c.me.id) throw ApiFail("E40300", "not your reply")
        r.content = c.str("comment")?.takeIf { it.isNotBlank() } ?: throw ApiFail("E40000", "empty reply")
        r.updatedAt = System.currentTimeMillis()
        ok(mapOf("analysisReply" to c.analysisReplyView(r)))
    }
    delete("/api/v2/profiles/{profileId}/analyses/{analysisId}/replies/{replyId}") { c ->
        val a = c.analysis()
        val r = c.analysisReply(a)
        val u = c.me
        if (r.authorId != u.id && a.authorId != u.id) throw ApiFail("E40300", "not your reply")
        r.deleted = true; done()
    }
    // VoteRepository: the typing systems and the user's vote on a profile (one type per user, kept in Profile.votes)
    get("/api/v2/vote_systems") { _ -> ok(mapOf("systems" to listOf(mapOf("id" to "1", "system" to "Four Letter", "personalities" to mbtiTypes.map { personality(it) })))) }
    post("/api/v2/profiles/{profileId}/votes") { c ->
        val p = c.store.profile(c.p("profileId"))
        if (c.str("systemID") != "1") throw ApiFail("E40401", "unknown system")
        p.votes[c.me.id] = typeOf(c.str("id").orEmpty()); p.votedAt[c.me.id] = System.currentTimeMillis(); done()
    }
    delete("/api/v2/profiles/{profileId}/votes/{systemId}") { c -> c.store.profile(c.p("profileId")).run { votes.remove(c.me.id); votedAt.remove(c.me.id) }; done() }
}
