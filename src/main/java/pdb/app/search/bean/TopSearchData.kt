/*
 * Groups top search hits into profiles, subcategories and boards; only boards may be null.
 */
package pdb.app.search.bean

import androidx.annotation.Keep
import pdb.app.repo.board.Board

@Keep
data class TopSearchData(
    val profiles: List<TopSearchProfile>,
    val subcategories: List<TopSearchSubcategory>,
    val boards: List<Board>?,
)
