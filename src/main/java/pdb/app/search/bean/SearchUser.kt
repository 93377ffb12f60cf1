/*
 * Maps one user entry from a search response onto the UserItem interface, converting nullable JSON
 * fields into the values callers read. Missing relation statuses read as "none", and missing
 * flags, timestamps and pro state read as false or zero. The follow and block statuses are the
 * only mutable state; updateRelationState changes them after the record is built, and followStatus
 * and blockStatus report the current values.
 */
package pdb.app.search.bean

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import pdb.app.repo.Personality
import pdb.app.repo.analysis.UserRoleBadge
import pdb.app.repo.audios.Audio
import pdb.app.repo.post.PostImage
import pdb.app.repo.user.AgeStatus
import pdb.app.repo.user.CompatibilityRelation
import pdb.app.repo.user.GenderStatus
import pdb.app.repo.user.ProStatus
import pdb.app.repo.user.UserBehaviour
import pdb.app.repo.user.UserItem
import pdb.app.repo.user.UserRegion
import com.google.gson.annotations.SerializedName

/**
 * Fields without SerializedName, such as ageWording and region, are matched to JSON keys by their
 * property names, so keeping those names intact matters here.
 */
@Keep
data class SearchUser(
    @SerializedName(value = "backgroundImage")
    val backgroundImage: Image?,
    @SerializedName(value = "bio")
    val bio: String,
    @SerializedName(value = "id")  override val id: String,
    @SerializedName(value = "image")
    val image: Image?,
    @SerializedName(value = "personalities")
    val personalities: List<Personality>?,
    @SerializedName(value = "followRelationStatus")
    private var followRelationStatus: String?,
    @SerializedName(value = "blockRelationStatus")
    private var blockRelationStatus: String?,
    @SerializedName(value = "username")
    val username: String,
    @SerializedName(value = "proStatus")
    val proStatus: ProStatus?,
    @SerializedName(value = "isMod")
    private val _isMod: Boolean,
    @SerializedName(value = "badges")
    val badges: List<UserRoleBadge>?,
    @SerializedName(value = "lastSeen")
    val lastSeen: Long? = 0,
    @SerializedName(value = "genderStatus")
    val genderStatus: GenderStatus? = null,
    @SerializedName(value = "latestPostImages")
    val latestPostImages: List<PostImage>? = null,
    @SerializedName(value = "voiceMessageAudios")
    val audio: List<Audio>? = null,
    val ageWording: String? = null,
    val region: UserRegion? = null,
    val compatibilityRelation: CompatibilityRelation? = null,
    val behavior: UserBehaviour? = null,
    @SerializedName(value = "showOnline")
    val showOnline: Boolean = true,
    @SerializedName(value = "showChatIcon")
    val showChatIcon: Boolean?,
    @SerializedName(value = "ageStatus")
    val ageStatus: AgeStatus? = AgeStatus(),
) : UserItem {
    override fun desc(): String = bio
    // Returns the name of the "Four Letter" personality, or null when fourLetter finds none.
    override fun mbti(): String? = fourLetter()?.name()

    override fun coverUrl(): String? = image?.picURL

    override fun fourLetter(): Personality? {
        // The first entry whose system matches wins; a null list or no match gives null.
        return personalities?.firstOrNull { it.system == "Four Letter" }
    }

    // A missing status from the server is reported as "none".
    override fun followStatus(): String =
        followRelationStatus ?: "none"

    override fun isMod(): Boolean = _isMod
    override fun blockStatus(): String =
        blockRelationStatus ?: "none"

    // A null proStatus, or an isPro that is not true, counts as not pro.
    override fun isProUser(): Boolean = proStatus?.isPro == true

    override fun roleBadges(): List<UserRoleBadge>? = badges

    override fun audioMessages(): List<Audio>? = audio
    override fun genderStatus(): GenderStatus? = genderStatus
    override fun ageStatus(): AgeStatus? = ageStatus
    override fun ageWording(): String? {
        // The wording inside ageStatus takes priority; the flat ageWording field is used only when
        // ageStatus or its wording is null.
        return ageStatus?.ageWording ?: ageWording
    }

    override fun bio(): String = bio
    override fun name(): String = username

    override fun latestPostImages(): List<PostImage>? {
        return latestPostImages
    }

    override fun lastSeen(): Long {
        // The field may still arrive as null from JSON, so null maps to 0.
        return this.lastSeen ?: 0L
    }

    override fun compatibilityRelation(): CompatibilityRelation? {
        return compatibilityRelation
    }

    override fun behaviour(): UserBehaviour? {
        return behavior
    }

    override fun personalities(): String? {
        // Example: personalities "INTJ", "" and "5w4" give "INTJ - 5w4"; an empty list gives ""
        // rather than null.
        return personalities?.filter { it.personality.isNotEmpty() }
            ?.joinToString(" - ") { it -> it.personality }
    }

    override fun region(): UserRegion? {
        return region
    }

    override fun showChatIcon(): Boolean {
        // When the server omits the flag, the chat icon is hidden.
        return showChatIcon ?: false
    }

    override fun showOnline(): Boolean {
        return showOnline
    }

    // A null argument keeps the current value, so callers can update one status alone; any
    // non-null string replaces the stored one.
    override fun updateRelationState(followRelationStatus: String?, blockRelationStatus: String?) {
        followRelationStatus?.let {
            this.followRelationStatus = followRelationStatus
        }
        blockRelationStatus?.let {
            this.blockRelationStatus = blockRelationStatus
        }
    }
}
