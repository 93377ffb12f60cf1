/*
 * Search bar setup for a typology tab; defaultInstance sets only the search item with placeholder
 * text, leaving left and right null.
 */
package pdb.app.repo.typology

import androidx.annotation.Keep

@Keep
data class TypologyTabSearch(
    val search: SearchItem,
    val left: SearchItem? = null,
    val right: SearchItem? = null,
) {
    companion object {
        fun defaultInstance(): TypologyTabSearch {
            return TypologyTabSearch(
                search = SearchItem(
                    type = "search",
                    text = "MBTI, movies, people, music...",
                )
            )
        }

    }
}
