/*
 * Holds one page of profile search results, with a total count and a paging cursor.
 */
package pdb.app.search.bean

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor

@Keep
data class TopSearchProfileData(
    val count: Int,
    val cursor: Cursor,
    val results: List<SearchProfileV2>
)
