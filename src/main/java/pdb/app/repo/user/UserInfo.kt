/*
 * Holds one user's profile as Gson builds it from JSON and exposes it through the UserItem
 * overrides. Each constructor property is read from the JSON key in its SerializedName, or from
 * its alternate where one is given; properties without an annotation use their own Kotlin name as
 * the key. Most overrides hand back a field as it is. A few derive a value: age and adulthood come
 * from the birth year and age status, pro status from a preference, proStatus and badges, MBTI
 * from the "Four Letter" personality, and blocking from a status string. After construction only
 * the follow and block status strings can change, and only through updateRelationState.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.Calendar
import pdb.app.network.IRLSettings
import pdb.app.network.bean.Image
import pdb.app.network.bean.SelectedLanguages
import pdb.app.repo.Personality
import pdb.app.repo.analysis.UserRoleBadge
import pdb.app.repo.audios.Audio
import pdb.app.repo.auth.UserOnboarding
import pdb.app.repo.post.PostImage
import unnamed.AppPreferences
import unnamed.PersonalityTrait

/**
 * Keep stops code shrinking from removing or renaming the fields that Gson fills by reflection.
 * Renaming an unannotated property such as enableAIReply or irlStory also renames the JSON key it
 * is read from.
 */
@Keep
data class UserInfo(
    @SerializedName("backgroundImage")  val backgroundImage: Image?,
    @SerializedName("bio")              val bio: String?,
    @SerializedName("dateJoined")       val dateJoined: Long,
    @SerializedName("favoriteCategory") val favoriteCategory: String,
    @SerializedName("followers")        val followers: Int,
    @SerializedName("following")        val following: Int,
    @SerializedName("from")             val from: String,
    @SerializedName("id")               override val id: String,
    @SerializedName("image")            val image: Image?,
    @SerializedName("isMod")            private val _isMod: Boolean,
    @SerializedName("isRestricted")     val isRestricted: Boolean,
    @SerializedName("isTrusted")        val isTrusted: Boolean,
    @SerializedName("lastSeen")         val lastSeen: Long,
    @SerializedName("personalities")    val personalities: List<Personality>?,

    @SerializedName("relationStatus")   private var relationStatus: String,

    @SerializedName("restrictedReasons") val restrictedReasons: List<Any>?,
    @SerializedName("userTitle")         val userTitle : String,
    @SerializedName("username")          val username: String,

    @SerializedName("followRelationStatus")     private var followRelationStatus: String,

    @SerializedName("blockRelationStatus")      private var blockRelationStatus: String,

    @SerializedName("userLocale")                   val userLocale: UserLocales?,
    @SerializedName("showChatIcon")                 val showChatIcon: Boolean?,
    @SerializedName("proStatus")                    val proStatus: ProStatus?,

    @SerializedName("badges")                       val badges : List<UserRoleBadge>?,
    @SerializedName("userFeeling")                  val userFeeling: Int? = null,
    @SerializedName("birthYear")                    val birthYear: Int?,
    @SerializedName("genderStatus")                 val genderStatus: GenderStatus? = null,
    @SerializedName("region")                       val region: UserRegion? = null,
    @SerializedName("birthYearRecorded")            val birthYearRecorded: Boolean = false,
    @SerializedName(value = "visitStatus", alternate = ["visitorStatus"])
    val visitStatus: UserVisitStatus? = null,
    @SerializedName("latestPostImages")             val latestPostImages: List<PostImage>? = null,
    @SerializedName("isActive")                     val isActive: Boolean? = true,
    @SerializedName("voiceMessageAudios")           val audio: List<Audio>? = null,
    @SerializedName("canEditVoiceMessage")          val canEditVoiceMessage: Boolean = true,
    @SerializedName("ShowEditVoiceMessageInUserPage")
    val ShowEditVoiceMessageInUserPage: Boolean = true,

    @SerializedName(value = "onBoarding", alternate = ["onboarding"])
    val onBoarding: UserOnboarding? = null,

    @SerializedName("selectedTab")                  val selectedTab: String? = null,
    @SerializedName("showOnline")                   val showOnline: Boolean = true,
    @SerializedName("ageStatus")                    val ageStatus: AgeStatus? = AgeStatus(),
    @SerializedName("ageWording")                   val ageWording: String? = null,

    val compatibilityRelation: CompatibilityRelation? = null,
    val relationshipStatus                 : RelationshipStatus? = null,
    val enableAIReply                      : Boolean?,

    @SerializedName("AIFriendCount")        val AIFriendCount: Int? = null,
    @SerializedName("userWorks")            val userWorks: WorkBody? = null,
    @SerializedName("userInstitution")      val userInstitution : InstitutionData? = null,

    val similarRoles: UserSimilarRolesData? = null,
    val interests: List<Interest>? = null,
    val chatTranslationEnabled: Boolean = true,
    val userSimilarRoleCards         : UserSimilarRoleCards? = null,
    val chemistryMBTIIntro           : ChemistryMBTIIntro? = null,
    val irlSettings                  : IRLSettings? = null,
    val autoVerified                 : Boolean? = null,
    val manualVerified               : Boolean? = null,
    val awardPointsCount             : Int? = null,
    val relationshipType             : RelationshipType? = null,
    val showLikeButton               : Boolean? = null,
    val willingLvl                   : Int? = null,
    val isNewUser                    : Boolean? = null,
    val personalityTitleLevel        : Int? = null,
    val showIRLArea                  : Boolean? = null,
    val selectedLanguages            : SelectedLanguages? = null,
    val latestMoments                : List<Moment>? = null,
    val irlStory                     : pdb.app.repo.irl.Story? = null,
):
    UserItem {

    fun isValid() : Boolean {
        // Both conditions must hold, so an instance from create(), whose dateJoined is 0, is never
        // valid, even when it has a username.
        return username.isNotEmpty() && dateJoined > 0
    }

    override fun id(): String {
        return id
    }

    // Returns null when birthYear is null or not positive, even if ageStatus carries an age. The
    // returns inside let leave age() itself, not just the lambda.
    fun age(): Int? {
        birthYear?.let {
            if (it <= 0) return null
            // ageStatus defaults to AgeStatus(), so the server's age wins unless ageStatus was
            // explicitly null. In that case the code falls through to the calendar calculation.
            ageStatus?.let { ageStatus -> return ageStatus.age }
            // Subtracts the birth year from the device's current calendar year and ignores month
            // and day. A birthYear 20 below the current year gives 20, whether or not the birthday
            // has passed yet.
            return Calendar.getInstance().get(Calendar.YEAR) - it
        }
        return null
    }

    // Three outcomes: null when age() is null, false for 17, and true for 18 or more.
    fun isAdult(): Boolean? {
        return age()?.let {
            return it >= 18
        }
    }

    override fun isProUser(): Boolean {
        // When the mock preference is on, every user reports as pro and the server data is not
        // consulted.
        return if (AppPreferences.isMockProUser()) {
            true
        } else {
            // A null proStatus or null isPro counts as not pro. Failing that, a single badge whose
            // type is exactly "proUser" is enough.
            proStatus?.isPro == true || roleBadges()?.any { it.type == "proUser" } == true
        }
    }

    override fun isMod(): Boolean {
        return _isMod
    }

    override fun allPersonalities(): List<PersonalityTrait>? {
        return personalities
    }

    override fun coverUrl(): String? {
        return image?.picURL
    }

    override fun desc(): String {
        return bio ?: ""
    }

    override fun bio(): String? = bio

    override fun name(): String {
        return username
    }

    override fun personalities(): String? {
        // Joins the personality strings in list order with " - ", so two entries "A" and "B" give
        // "A - B". An empty list gives "" and a null list gives null.
        val result = personalities?.joinToString(" - ") { t ->
            t.personality
        }

        return result
    }

    override fun showOnline(): Boolean {
        return showOnline
    }

    override fun lastSeen(): Long {
        return lastSeen
    }

    // Null when no personality has the "Four Letter" system; otherwise this is that personality's
    // name().
    override fun mbti(): String? {
        return fourLetter()?.name()
    }

    override fun fourLetter(): Personality? {
        // find returns the first match, so if several entries share the system, later ones are
        // ignored.
        return personalities?.find { it.system == "Four Letter" }
    }

    // Only these three exact strings count as blocked. Any other value, including the empty string
    // from create(), means not blocked.
    fun isBlock(): Boolean {
        return blockRelationStatus == "blocked" ||
                blockRelationStatus == "blocking" ||
                blockRelationStatus == "enemies"
    }

    override fun blockStatus(): String {
        return blockRelationStatus
    }

    override fun followStatus(): String {
        return followRelationStatus
    }

    override fun compatibilityRelation(): CompatibilityRelation? {
        return compatibilityRelation
    }

    override fun genderStatus(): GenderStatus? {
        return genderStatus
    }

    override fun region(): UserRegion? {
        return region
    }

    override fun roleBadges(): List<UserRoleBadge>? {
        return badges
    }

    override fun selectedLanguages(): SelectedLanguages? {
        return selectedLanguages
    }

    override fun ageStatus(): AgeStatus? {
        return ageStatus
    }

    override fun ageWording(): String? {
        // The wording inside ageStatus takes priority. The top-level ageWording is used only when
        // ageStatus or its wording is null.
        return ageStatus?.ageWording ?: ageWording
    }

    override fun audioMessages(): List<Audio>? {
        return audio
    }

    override fun showChatIcon(): Boolean {
        // A missing showChatIcon in the JSON, which is null, is treated as false.
        return showChatIcon == true
    }

    override fun chemistryMBTIIntro(): ChemistryMBTIIntro? {
        return chemistryMBTIIntro
    }

    override fun interests(): List<Interest>? {
        return interests
    }

    /**
     * This function is used to update user relation status, only for follow/block
     */
    override fun updateRelationState(
        followRelationStatus: String?,
        blockRelationStatus: String?
    ) {
        // A null argument leaves that status unchanged, so a caller can update follow or block
        // alone.
        followRelationStatus?.let {
            // These statuses are constructor properties of a data class, so changing them also
            // changes what equals, hashCode and copy see for this instance.
            this.followRelationStatus = it
        }
        blockRelationStatus?.let {
            this.blockRelationStatus = it
        }
    }

    override fun backgroundCover(): String? {
        return backgroundImage?.picURL
    }

    override fun userSimilarRoleCards(): UserSimilarRoleCards? {
        return userSimilarRoleCards
    }

    override fun username(): String {
        return username
    }

    override fun latestPostImages(): List<PostImage>? {
        return latestPostImages
    }

    override fun works(): WorkBody? {
        return userWorks
    }

    override fun institution(): InstitutionData? {
        return userInstitution
    }

    override fun latestMoments(): List<Moment>? {
        return latestMoments
    }

    // The factory sets every optional-looking field explicitly except irlStory, which keeps its
    // default of null.
    companion object {
        /**
         * Builds a placeholder that has only an id and name. Because dateJoined is 0 it fails
         * isValid(). Because birthYear is null, age() and isAdult() return null. Because the
         * relation strings are empty, isBlock() is false and followStatus() is "". A null username
         * becomes "", so name() and username() never return null.
         */
        fun create(userId: String, username: String?): UserInfo {
            // ageStatus is given a fresh AgeStatus() rather than null, which matches the
            // constructor default.
            return UserInfo(
                backgroundImage = null,
                bio = "",
                dateJoined = 0,
                favoriteCategory = "",
                followers = 0,
                following = 0,
                from = "",
                id = userId,
                image = null,
                _isMod = false,
                isRestricted = false,
                isTrusted = false,
                lastSeen = 0,
                personalities = null,
                relationStatus = "",
                restrictedReasons = null,
                userTitle = "",
                username = username ?: "",
                followRelationStatus = "",
                blockRelationStatus = "",
                userLocale = null,
                showChatIcon = false,
                proStatus = null,
                badges = null,
                userFeeling = null,
                birthYear = null,
                genderStatus = null,
                region = null,
                birthYearRecorded = false,
                visitStatus = null,
                latestPostImages = null,
                isActive = true,
                audio = null,
                canEditVoiceMessage = true,
                ShowEditVoiceMessageInUserPage = true,
                onBoarding = null,
                selectedTab = null,
                showOnline = true,
                ageStatus = AgeStatus(),
                compatibilityRelation = null,
                relationshipStatus = null,
                enableAIReply = false,
                AIFriendCount = null,
                userWorks = null,
                userInstitution = null,
                similarRoles = null,
                interests = null,
                chatTranslationEnabled = true,
                userSimilarRoleCards = null,
                chemistryMBTIIntro = null,
                irlSettings = null,
                ageWording = null,
                autoVerified = null,
                manualVerified = null,
                awardPointsCount = null,
                relationshipType = null,
                showLikeButton = null,
                willingLvl = null,
                isNewUser = null,
                personalityTitleLevel = null,
                showIRLArea = null,
                selectedLanguages = null,
                latestMoments = null,
            )
        }
    }
}
