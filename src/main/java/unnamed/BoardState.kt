package unnamed

import pdb.app.repo.board.Board

/**
 * What a board search cell draws: the board, and whether its placeholder shows while loading.
 */
data class BoardState(
    val board: Board? = null,
    val isLoading: Boolean = false
)
