/*
 * Adapts a JSON vote record to PDBPageVoteItem. User fields read through to Author, and the
 * timestamp and personality come from the private Vote.
 */
package pdb.app.repo.pdbpage

import androidx.annotation.Keep

import pdb.app.repo.analysis.Author

import unnamed.PDBPageVoteItem
import com.google.gson.annotations.SerializedName
import unnamed.randomUuid

@Keep
data class PDBPageVoteRecord(
    @SerializedName("user") val user: Author,
    @SerializedName("vote") private val vote: Vote,
) : PDBPageVoteItem {
    /**
     * Set per instance outside the constructor, so equals, hashCode and copy ignore it, and each
     * copy gets a new id.
     */
    val id = randomUuid()

    override val userId
        get() = user.id

    override val username
        get() = user.username

    override val timestamp
        get() = vote.createDate

    override val mbti
        get() = user.personalities()

    override val bio
        get() = user.bio()

    override val userCover
        get() = user.coverUrl()

    /**
     * A record holds one Vote, so this list always has exactly one personality.
     */
    override val votes
        get() = listOf(vote.personality)
}
