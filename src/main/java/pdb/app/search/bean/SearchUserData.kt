/*
 * Holds a batch of SearchUser results with a count and a cursor.
 */
package pdb.app.search.bean

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor

@Keep
data class SearchUserData(
    val count: Int,
    val cursor: Cursor,
    val results: List<SearchUser>
)
