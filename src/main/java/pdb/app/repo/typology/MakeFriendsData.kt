/*
 * Gson model pairing a required title with a list of Card entries.
 */
package pdb.app.repo.typology

import androidx.annotation.Keep

@Keep
data class MakeFriendsData(
    val cards: List<Card>, val title: String
)
