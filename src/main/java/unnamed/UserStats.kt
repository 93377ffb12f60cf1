package unnamed

import pdb.app.search.bean.SearchUser

/**
 * One page of user search results and its load state.
 */
data class UserStats(
    val users: List<SearchUser>?,
    val loadState: LoadState = LoadState.NONE
)
