/*
 * One page of subcategory profiles: count, a Cursor and Profile results.
 */
package pdb.app.search.bean

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import pdb.app.repo.profile.Profile

@Keep
data class SearchSubCatProfileData(
	val count: Int,
	val cursor: Cursor,
	val results: List<Profile>,
)
