/*
 * Response wrapper pairing a SearchSubCatData page with an Error.
 */
package pdb.app.search.bean

import androidx.annotation.Keep
import pdb.app.network.bean.Error

@Keep
data class SearchSubCatResult(
	val data: SearchSubCatData,
	val error: Error
)
