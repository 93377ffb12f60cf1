package unnamed

import pdb.app.repo.board.Board

/**
 * One page of board search results and the load state it leaves; a null list means nothing was
 * searched or the page failed.
 */
data class BoardsState(
    val boards: List<Board>?,
    val state: LoadState = LoadState.NONE
)
