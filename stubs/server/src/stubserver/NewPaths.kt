package stubserver

/** Paths chosen for the app's new API interfaces (the Api files in unnamed and the others written for them). */
fun newRoutes(s: StubServer) {
    accountRoutes(s)
    boardRoutes(s)
    profileRoutes(s)
    analysisRoutes(s)
    userActivityRoutes(s)
    replyOfReplyRoutes(s)
}

/** Whether [r] answers [top], directly or through other replies of its thread. */
fun Store.answers(r: Reply, top: Reply): Boolean {
    var to = r.replyToId
    while (to != null) {
        if (to == top.id) return true
        to = analysisReplies[to]?.replyToId
    }
    return false
}

/** CommentRepository.getAnalysisReplyDetail / getRepliesOfReply: one reply of an analysis, and the replies under it. */
private fun replyOfReplyRoutes(s: StubServer) = with(s.router) {
    get("/api/v2/profiles/{profileId}/analyses/{analysisId}/replies/{replyId}") { c ->
        val a = c.analysis()
        val r = c.analysisReply(a)
        ok(mapOf("analysisReply" to c.analysisReplyView(r) + mapOf("analysis" to c.analysisView(a))))
    }
    get("/api/v2/profiles/{profileId}/analyses/{analysisId}/replies/{replyId}/replies") { c ->
        val a = c.analysis()
        val r = c.analysisReply(a)
        val all = c.store.analysisReplies.values.filter { !it.deleted && c.store.answers(it, r) }.sortedBy { it.createdAt }
        c.paged(all, extra = mapOf("op" to c.analysisView(a))) { c.analysisReplyView(it) }
    }
}
