/*
 * One page of profile search results: count, paging cursor and SearchProfile list.
 */
package pdb.app.search.bean

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor

@Keep
data class SearchProfileData(
    val count: Int,
    val cursor: Cursor,
    val results: List<SearchProfile>
)
