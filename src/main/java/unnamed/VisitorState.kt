/*
 * Holds visitor-list screen state; defaults start loading with filter tab index 1.
 */
package unnamed

import pdb.app.repo.user.Visitor

data class VisitorState(
    private val unread: Int?,
    private val covers: List<Any>? = null,
    val state: LoadState = LoadState.LOADING,
    val visitors: List<Visitor>? = null,
    val isProUser: Boolean = false,
    val filterTabIndex: Int = 1,
)
