package pdb.app.repo.common

import androidx.annotation.Keep

import unnamed.VoteTypeMarker

@Keep
data class VoteType(
    val voteType: Int
) : VoteTypeMarker {
    /**
     * Codes are 0 unlike, 1 like and 2 dislike; data-class equality compares only the code.
     */
    companion object {
        private val LIKE = VoteType(1)
        private val DISLIKE = VoteType(2)
        private val UNLIKE = VoteType(0)

        val Dislike: VoteType get() = DISLIKE
        val Like: VoteType get() = LIKE
        val Unlike: VoteType get() = UNLIKE
    }
}
