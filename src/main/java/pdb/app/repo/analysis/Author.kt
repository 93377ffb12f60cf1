/*
 * Author is a user record read from JSON that implements UserItem by returning its fields, with
 * fallbacks for missing values. Only the follow and block relation states can change after
 * creation: updateRelationState writes them, and followStatus and blockStatus read them back.
 * fourLetter, mbti and personalities all derive their text from the personality data.
 */
package pdb.app.repo.analysis

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import pdb.app.repo.Personality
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

@Keep
data class Author(
    @SerializedName("backgroundImage") val backgroundImage: Image?,
    @SerializedName("id") override val id: String,
    @SerializedName("image") val image: Image?,
    @SerializedName("isMod") private val _isMod: Boolean,
    @SerializedName("badges") val badges: List<UserRoleBadge>?,
    @SerializedName("userTitle") val userTitle: String,
    @SerializedName("username") val username: String,
    @SerializedName("personalities") val personalities: List<Personality>?,
    @SerializedName("userImageURL") val userImageURL: String?,
    @SerializedName("bio") val bio: String,
    @SerializedName("personalityType") val personalityType: String?,
    @SerializedName("followRelationStatus") private var followRelationStatus: String?,
    @SerializedName("blockRelationStatus") private var blockRelationStatus: String?,
    @SerializedName("proStatus") val proStatus: ProStatus?,
    @SerializedName("lastSeen") val lastSeen: Long? = 0L,
    @SerializedName("genderStatus") val genderStatus: GenderStatus? = null,
    @SerializedName("latestPostImages") val latestPostImages: List<PostImage>? = null,
    @SerializedName("voiceMessageAudios") val audio: List<Audio>? = null,
    val ageWording: String? = null,
    val region: UserRegion? = null,
    val compatibilityRelation: CompatibilityRelation? = null,
    val behavior: UserBehaviour? = null,
    @SerializedName("showOnline") val showOnline: Boolean = true,
    @SerializedName("showChatIcon") val showChatIcon: Boolean? = true,
    @SerializedName("ageStatus") val ageStatus: AgeStatus? = AgeStatus(),
    val latestIRLImages: List<PostImage>? = null
) : UserItem {

    override fun ageStatus(): AgeStatus? = ageStatus

    // Prefers the wording carried by the age status over the plain field
    override fun ageWording(): String? = ageStatus?.ageWording ?: ageWording

    override fun behaviour(): UserBehaviour? = behavior

    override fun bio(): String = bio

    override fun compatibilityRelation(): CompatibilityRelation? = compatibilityRelation

    override fun genderStatus(): GenderStatus? = genderStatus

    override fun desc(): String = userTitle

    override fun name(): String = username

    // Returns the first entry whose system is exactly "Four Letter". It gives null when there is
    // no match or the list is null, and mbti then returns null too.
    override fun fourLetter(): Personality? =
        personalities?.find { it.system == "Four Letter" }

    // The JSON can still carry an explicit null, so a default alone does not guarantee a value,
    // and this method reports 0 in that case.
    override fun lastSeen(): Long = lastSeen ?: 0L

    override fun latestIRLImages(): List<PostImage>? = latestIRLImages

    override fun latestPostImages(): List<PostImage>? = latestPostImages

    override fun audioMessages(): List<Audio>? = audio

    // When no block state is known, this reports "none" rather than null.
    override fun blockStatus(): String = blockRelationStatus ?: "none"

    // A null argument leaves that state unchanged, so updateRelationState("following", null)
    // changes only the follow status.
    override fun updateRelationState(followRelationStatus: String?, blockRelationStatus: String?) {
        followRelationStatus?.let { this.followRelationStatus = it }
        blockRelationStatus?.let { this.blockRelationStatus = it }
    }

    override fun followStatus(): String = followRelationStatus ?: "none"

    // A non-null personalityType wins. Otherwise entries with empty text are dropped and the rest
    // are joined: "INTJ", "" and "5w4" give "INTJ - 5w4". An empty list gives "" and a null list
    // gives null.
    override fun personalities(): String? =
        personalityType ?: personalities?.filter {
            it.personality.isNotEmpty()
        }?.joinToString(separator = " - ") { it.personality }

    override fun region(): UserRegion? = region

    override fun roleBadges(): List<UserRoleBadge>? = badges

    override fun isMod(): Boolean =
        _isMod

    // A null flag counts as false.
    override fun showChatIcon(): Boolean = showChatIcon == true

    override fun showOnline(): Boolean = showOnline

    // A missing pro status counts as not pro.
    override fun isProUser(): Boolean =
        proStatus?.isPro == true

    // Prefers the direct URL, then the image's picURL, and gives null when both are absent.
    override fun coverUrl(): String? = userImageURL ?: image?.picURL

    override fun mbti(): String? = fourLetter()?.name()
}
