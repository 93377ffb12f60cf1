/*
 * One page of subcategory hits: count, a Cursor and SearchSubCat results.
 */
package pdb.app.search.bean

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor

@Keep
data class SearchSubCatData(
	val count: Int,
	val cursor: Cursor,
	val results: List<SearchSubCat>
)
