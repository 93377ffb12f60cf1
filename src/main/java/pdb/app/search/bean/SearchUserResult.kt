/*
 * Wraps user-search data with an Error that defaults to an empty one.
 */
package pdb.app.search.bean

import androidx.annotation.Keep
import pdb.app.network.bean.Error

@Keep
data class SearchUserResult(
    val data: SearchUserData,
    val error: Error = Error(),
)
