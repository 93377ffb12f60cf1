package unnamed

/**
 * A request to show one result page of the search screen, with the query to search there (empty
 * to keep the current one).
 */
sealed class PagerRoute {
    abstract val query: String
}

/** The boards page. */
data class BoardTab(override val query: String) : PagerRoute()

/** The users page. */
data class UsersTab(override val query: String) : PagerRoute()

/** The profiles page, with an optional filter. */
data class ProfilesTab(override val query: String, val filter: String?) : PagerRoute()

/** The profile lists page, with an optional filter. */
data class ProfileListsTab(override val query: String, val filter: String?) : PagerRoute()
