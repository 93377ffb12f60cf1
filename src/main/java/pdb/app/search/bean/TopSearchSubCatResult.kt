/*
 * Wraps a page of subcategory results with an error that defaults to Error() when none is passed.
 */
package pdb.app.search.bean

import androidx.annotation.Keep
import pdb.app.network.bean.Error

@Keep
data class TopSearchSubCatResult(
    val data: TopSearchSubCatData,
    val error: Error = Error()
)
