/*
 * Pairs top search data with its error, which, unlike the sibling result types, has no default.
 */
package pdb.app.search.bean

import androidx.annotation.Keep
import pdb.app.network.bean.Error

@Keep
data class TopSearchResult(
    val data: TopSearchData,
    val error: Error
)
