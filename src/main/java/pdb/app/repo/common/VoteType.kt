/*
 * Wraps an integer vote code and keeps three shared instances: 1 for like, 2 for dislike and 0 for
 * unlike. Many getter and function names return those same objects. As a data class, any
 * VoteType(1) equals Like, whichever instance it is.
 */
package pdb.app.repo.common

import androidx.annotation.Keep

import unnamed.VoteTypeMarker

@Keep
data class VoteType(
    val voteType: Int
) : VoteTypeMarker {
    companion object {
        private val LIKE = VoteType(1)
        private val DISLIKE = VoteType(2)
        private val UNLIKE = VoteType(0)

        val Dislike: VoteType get() = DISLIKE
        val Like: VoteType get() = LIKE
        val Unlike: VoteType get() = UNLIKE

        // Other names the callers use for the same three codes.
        val UP: VoteType get() = LIKE
        val DOWN: VoteType get() = DISLIKE
        val up: VoteType get() = LIKE
        val down: VoteType get() = DISLIKE
        val upvote: VoteType get() = LIKE
        val downvote: VoteType get() = DISLIKE
        /**
         * Without these JvmName renames, like, dislike and unlike would clash on the JVM with the
         * getters getLike, getDislike and getUnlike of Like, Dislike and Unlike.
         */
        @get:JvmName("likeAlias") val like: VoteType get() = LIKE
        @get:JvmName("dislikeAlias") val dislike: VoteType get() = DISLIKE
        @get:JvmName("unlikeAlias") val unlike: VoteType get() = UNLIKE
        val none: VoteType get() = UNLIKE
        fun up(): VoteType = LIKE
        fun down(): VoteType = DISLIKE
        fun like(): VoteType = LIKE
    }
}
