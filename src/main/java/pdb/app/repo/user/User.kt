/*
 * Maps a user JSON payload, read by Gson through the field annotations, onto a data class that
 * implements UserItem. Most accessors return their field unchanged, while a few turn null into a
 * fallback such as "none", 0L, false or an empty string. Badge, personality and age accessors
 * derive their value from several fields. Follow and block status are the only mutable state, and
 * updateRelationState changes them in place.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import pdb.app.network.bean.SelectedLanguages
import pdb.app.repo.Personality
import pdb.app.repo.analysis.UserRoleBadge
import pdb.app.repo.audios.Audio
import pdb.app.repo.post.PostImage
import unnamed.PersonalityTrait
import com.google.gson.annotations.SerializedName

@Keep
data class User(
    @SerializedName("id") override val id: String,
    @SerializedName("bio") val bio: String? = null,
    @SerializedName("image") val image: Image?,
    @SerializedName("backgroundImage") val backgroundImage: Image?,
    @SerializedName(value = "username", alternate = ["name"]) val username: String,
    @SerializedName("followRelationStatus") private var followRelationStatus: String?,
    @SerializedName("blockRelationStatus") private var blockRelationStatus: String?,
    @SerializedName("proStatus") val proStatus: ProStatus?,
    @SerializedName("isMod") private val _isMod: Boolean,
    @SerializedName("badges") val badges: List<UserRoleBadge>?,
    @SerializedName("lastSeen") val lastSeen: Long? = 0L,
    @SerializedName("personalities") val personalities: List<Personality>?,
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
    val userWorks: WorkBody? = null,
    val userInstitution: InstitutionData? = null,
    val interests: List<Interest>? = null,
    val powerServerDataMinutes: Int? = null,
    val userSimilarRoleCards: UserSimilarRoleCards? = null,
    val chemistryMBTIIntro: ChemistryMBTIIntro? = null,
    val latestIRLImages: List<PostImage>? = null,
    val manualVerified: Boolean? = null,
    val autoVerified: Boolean? = null,
    val commonInterest: Interest? = null,
    val nearby: Boolean? = false,
    val relationshipType: RelationshipType? = null,
    val selectedLanguages: SelectedLanguages? = null,
    val latestMoments: List<Moment>? = null,
) : UserItem {
    override fun coverUrl(): String? = image?.picURL
    override fun desc(): String {
        // Empty string when bio is null, whereas bio() returns the raw nullable value.
        return bio ?: ""
    }

    override fun isMod(): Boolean {
        return _isMod
    }

    override fun isProUser(): Boolean {
        // True only when proStatus is present and its isPro is exactly true.
        return proStatus?.isPro == true
    }

    // Pro users without any badge still get the pro badge
    override fun roleBadges(): List<UserRoleBadge>? {
        // A pro user with null or empty badges gets a single pro badge, and any non-empty list is
        // returned unchanged. A non-pro user with an empty list gets that empty list back, and one
        // with null badges gets null.
        return if (badges.isNullOrEmpty() && isProUser()) {
            listOf(UserRoleBadge.createProUser())
        } else {
            badges
        }
    }

    override fun personalities(): String? {
        // Blank names are dropped before joining, so "INTJ", "" and "5w4" give "INTJ - 5w4". A
        // null list gives null, and a list of only blank names gives "".
        return personalities?.filter { it.personality.isNotEmpty() }
            ?.joinToString(" - ") { it.personality }
    }

    override fun ageWording(): String? {
        // Uses the nested ageStatus wording first and the top-level ageWording field only when
        // ageStatus or its wording is null.
        return ageStatus?.ageWording ?: ageWording
    }

    override fun fourLetter(): Personality? {
        // Picks the first entry whose system matches "Four Letter" exactly, with case counting,
        // and returns null when there is none.
        return personalities?.firstOrNull { it.system == "Four Letter" }
    }

    override fun mbti(): String? {
        return fourLetter()?.name()
    }

    override fun followStatus(): String {
        // A missing status reads as "none", the same fallback that blockStatus uses.
        return followRelationStatus ?: "none"
    }

    override fun updateRelationState(followRelationStatus: String?, blockRelationStatus: String?) {
        // A null argument leaves the current value alone, so one status can be changed without the
        // other. Both fields are constructor properties, so changing them also changes equals and
        // hashCode.
        if (followRelationStatus != null) {
            this.followRelationStatus = followRelationStatus
        }
        if (blockRelationStatus != null) {
            this.blockRelationStatus = blockRelationStatus
        }
    }

    override fun blockStatus(): String {
        return blockRelationStatus ?: "none"
    }

    override fun lastSeen(): Long {
        return lastSeen ?: 0L
    }

    override fun region(): UserRegion? {
        return region
    }

    override fun compatibilityRelation(): CompatibilityRelation? {
        return compatibilityRelation
    }

    override fun nearby(): Boolean {
        return nearby == true
    }

    override fun audioMessages(): List<Audio>? {
        return audio
    }

    override fun latestPostImages(): List<PostImage>? {
        return latestPostImages
    }

    override fun behaviour(): UserBehaviour? {
        return behavior
    }

    override fun name(): String {
        return username
    }

    override fun bio(): String? {
        return bio
    }

    override fun showOnline(): Boolean {
        return showOnline
    }

    override fun showChatIcon(): Boolean {
        // A null value counts as false, even though the field defaults to true.
        return showChatIcon == true
    }

    override fun ageStatus(): AgeStatus? {
        return ageStatus
    }

    override fun genderStatus(): GenderStatus? {
        return genderStatus
    }

    override fun works(): WorkBody? {
        return userWorks
    }

    override fun institution(): InstitutionData? {
        return userInstitution
    }

    override fun interests(): List<Interest>? {
        return interests
    }

    override fun selectedLanguages(): SelectedLanguages? {
        return selectedLanguages
    }

    override fun latestMoments(): List<Moment>? {
        return latestMoments
    }

    override fun latestIRLImages(): List<PostImage>? {
        return latestIRLImages
    }

    override fun allPersonalities(): List<PersonalityTrait>? {
        // Returns the Personality list typed as PersonalityTrait, which compiles only because
        // Personality is a subtype of PersonalityTrait.
        return personalities
    }

    override fun userSimilarRoleCards(): UserSimilarRoleCards? {
        return userSimilarRoleCards
    }

    override fun chemistryMBTIIntro(): ChemistryMBTIIntro? {
        return chemistryMBTIIntro
    }

}
