/*
 * Wraps board search data; error defaults to Error() when the constructor omits it.
 */
package pdb.app.search.bean

import androidx.annotation.Keep
import pdb.app.network.bean.Error

@Keep
data class SearchBoardResult(
    val data: SearchBoardData,
    val error: Error = Error(),
)
