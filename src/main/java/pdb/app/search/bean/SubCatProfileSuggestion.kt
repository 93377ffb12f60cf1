/*
 * Holds one subcategory profile suggestion: a Detail plus its type string.
 */
package pdb.app.search.bean

import androidx.annotation.Keep
import pdb.app.network.bean.Detail

@Keep
data class SubCatProfileSuggestion(
    val detail: Detail,
    val type: String,
)
