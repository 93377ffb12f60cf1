/*
 * Holds one search suggestion whose four nullable fields may each be absent.
 */
package pdb.app.search.bean

import androidx.annotation.Keep
import pdb.app.repo.board.Board
import pdb.app.repo.profile.Profile

@Keep
data class SearchSuggestion(
    val profile: Profile?,
    val subcategory: TopSearchSubCat?,
    val text: String?,
    val board: Board?,
)
