/*
 * Adapts a JSON save record to PDBPageSaveItem. Each override reads through to the nested Author,
 * and timestamp returns the private createDate.
 */
package pdb.app.repo.pdbpage

import androidx.annotation.Keep

import pdb.app.repo.analysis.Author

import unnamed.PDBPageSaveItem
import com.google.gson.annotations.SerializedName
import unnamed.randomUuid

@Keep
data class PDBPageSaveRecord(
    @SerializedName("createDate") private val createDate: Long,
    @SerializedName("user") val user: Author
) : PDBPageSaveItem {
    /**
     * Made per instance outside the constructor, so data-class equals, hashCode and copy ignore
     * it, and a copy gets a fresh id.
     */
    val id = randomUuid()

    override val userId
        get() = user.id

    override val username
        get() = user.username

    override val timestamp
        get() = createDate

    override val mbti
        get() = user.personalities()

    override val bio
        get() = user.bio()

    override val userCover
        get() = user.coverUrl()
}
