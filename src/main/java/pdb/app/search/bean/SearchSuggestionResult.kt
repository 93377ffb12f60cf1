/*
 * Pairs suggestion data with an error, which defaults to a new Error().
 */
package pdb.app.search.bean

import androidx.annotation.Keep
import pdb.app.network.bean.Error

@Keep
data class SearchSuggestionResult(
    val data: SuggestionData,
    val error: Error = Error(),
)
