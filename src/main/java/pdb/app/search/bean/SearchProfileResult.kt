/*
 * Wraps profile search data with an Error, which here has no default.
 */
package pdb.app.search.bean

import androidx.annotation.Keep
import pdb.app.network.bean.Error

@Keep
data class SearchProfileResult(
    val data: SearchProfileData,
    val error: Error
)
