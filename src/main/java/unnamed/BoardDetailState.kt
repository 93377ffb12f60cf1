/*
 * Holds a board's detail data, its load state and optional posts.
 */
package unnamed

import pdb.app.repo.board.BoardDetailData

data class BoardDetailState(
    val boardDetailData: BoardDetailData?,
    val state: LoadState = LoadState.NONE,
    val posts: List<*>? = null
)
