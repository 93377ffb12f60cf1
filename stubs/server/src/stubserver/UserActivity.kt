// A user's personality activity (UserPersonalityInfoViewModel): the analyses they wrote, their replies to
// analyses and the profiles they typed; paths chosen for the app's interface (no path in the tree).
package stubserver

fun userActivityRoutes(s: StubServer) = with(s.router) {
    get("/api/v2/users/{userId}/analyses") { c ->
        val uid = c.store.user(c.p("userId")).id
        val mine = c.store.analyses.values.filter { it.authorId == uid }
        val sorted = when (c.q("sort")) {
            "top" -> mine.sortedByDescending { a -> a.votes.values.count { it == 1 } }
            "old" -> mine.sortedBy { it.createdAt }
            "edited" -> mine.sortedByDescending { it.updatedAt }
            else -> mine.sortedByDescending { it.createdAt }
        }
        c.paged(sorted) { c.analysisView(it) }
    }
    get("/api/v2/users/{userId}/analyses/replies") { c ->
        val uid = c.store.user(c.p("userId")).id
        val mine = c.store.analysisReplies.values.filter { it.authorId == uid && !it.deleted && it.postId in c.store.analyses }
        c.paged(mine.sortedByDescending { it.createdAt }) { r ->
            val a = c.store.analyses.getValue(r.postId)
            c.analysisReplyView(r) + mapOf("analysis" to mapOf("id" to a.id, "content" to a.content, "type" to "analysis", "isHidden" to false,
                "isPinned" to a.pinned, "author" to c.userView(c.store.user(a.authorId)), "profile" to c.store.profiles[a.profileId]?.let { c.profileView(it) }))
        }
    }
    get("/api/v2/users/{userId}/typings") { c ->
        val uid = c.store.user(c.p("userId")).id
        val typed = c.store.profiles.values.filter { uid in it.votes }
        c.paged(typed) { p -> c.profileView(p) + mapOf("userTypings" to listOf(mapOf("personality" to p.votes.getValue(uid), "system" to "MBTI")),
            "userTypingTimestamp" to p.votedAt[uid]) }
    }
}

/** A user's saved profiles (newest saved first) in the order of the database page's sort (UserDatabaseInfoViewModel.updateFilter). */
fun Call.savedInOrder(saved: List<Profile>): List<Profile> = when (q("sort")) {
    "letters_votes" -> saved.sortedByDescending { it.votes.size }
    "enneagram_votes" -> saved.sortedByDescending { p -> p.votes.values.count { it.firstOrNull()?.isDigit() == true } }
    "analyses" -> saved.sortedByDescending { p -> store.analyses.values.count { it.profileId == p.id } }
    "saved" -> saved.sortedByDescending { p -> store.users.values.count { p.id in it.saved } }
    else -> saved
}
