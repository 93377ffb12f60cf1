/*
 * One profile found under a subcategory: its icon, image, personalities, vote, comment and save
 * counts, and the isVoted flag.
 */
package pdb.app.search.bean

import androidx.annotation.Keep
import pdb.app.network.bean.CatIcon
import pdb.app.network.bean.Image
import pdb.app.repo.Personality

@Keep
data class SearchSubCatProfile(
	val catIcon: CatIcon,
	val commentCount: Int,
	val id: String,
	val image: Image,
	val isVoted: Boolean,
	val name: String,
	val personalities: List<Personality>,
	val saveCount: Int,
	val subcategory: String,
	val voteCount: Int
)
