/*
 * Response wrapper pairing a SearchSubCatProfileData page with an Error.
 */
package pdb.app.search.bean

import androidx.annotation.Keep
import pdb.app.network.bean.Error

@Keep
data class SearchSubCatProfileResult(
	val data: SearchSubCatProfileData,
	val error: Error
)
