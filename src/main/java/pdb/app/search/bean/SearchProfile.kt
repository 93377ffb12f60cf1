/*
 * Describes one profile search hit: its id, name, image, category icon, subcategory and
 * personalities, plus vote, save and comment counts with matching isVoted, isSaved and isCommented
 * flags.
 */
package pdb.app.search.bean

import androidx.annotation.Keep
import pdb.app.network.bean.CatIcon
import pdb.app.network.bean.Image
import pdb.app.repo.Personality

@Keep
data class SearchProfile(
    val catIcon: CatIcon,
    val commentCount: Int,
    val id: String,
    val image: Image,
    val isCommented: Boolean,
    val isSaved: Boolean,
    val isVoted: Boolean,
    val name: String,
    val personalities: List<Personality>,
    val saveCount: Int,
    val subcategory: String,
    val voteCount: Int
)
