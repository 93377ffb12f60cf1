/*
 * Groups a list of boards with a cursor and a total count.
 */
package pdb.app.repo.community

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import pdb.app.repo.board.Board

@Keep
data class Data (
    val boards: List<Board>,
    val cursor: Cursor,
    val total: Int
)
