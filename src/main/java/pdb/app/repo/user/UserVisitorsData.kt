/*
 * One page of visitors with a total, a paging cursor and an optional header.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor

@Keep
data class UserVisitorsData(
    val total: Int,
    val results: List<Visitor>,
    val cursor: Cursor,
    val header: VisitorHeader?
)
