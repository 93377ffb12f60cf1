/*
 * Wraps subcategory profile suggestion data; unlike SearchUserResult, error has no default.
 */
package pdb.app.search.bean

import androidx.annotation.Keep
import pdb.app.network.bean.Error

@Keep
data class SubCatProfileSuggestionResult(
    val data: SubCatProfileSuggestionData,
    val error: Error,
)
