/*
 * Common read-only view of a user, built on ResultItem, for code that shows users. Implementers
 * must supply id, name, follow and block status, cover URL, desc, personalities and the chat and
 * online flags. Every other accessor returns null, false or 0L unless it is overridden, so lighter
 * user types can leave them out. updateRelationState is the one method here that writes, and
 * callers use it to push new follow and block values into an item.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.bean.SelectedLanguages
import pdb.app.repo.Personality
import pdb.app.repo.analysis.UserRoleBadge
import pdb.app.repo.audios.Audio
import pdb.app.repo.post.PostImage
import unnamed.PersonalityTrait
import unnamed.ResultItem

@Keep
@Suppress("PropertyName")
interface UserItem : ResultItem {

    /**
     * Nullable, so id() can return null; id() just forwards this property unless an implementer
     * overrides it.
     */
    val id: String?

    fun id(): String? = id

    fun username(): String? = null

    fun backgroundCover(): String? = null

    fun name(): String?

    fun genderStatus(): GenderStatus? = null

    fun mbti(): String? = null

    fun region(): UserRegion? = null

    fun isProUser(): Boolean = false

    fun chemistryMBTIIntro(): ChemistryMBTIIntro? = null

    fun compatibilityRelation(): CompatibilityRelation? = null

    fun selectedLanguages(): SelectedLanguages? = null

    fun ageWording(): String? = null

    fun ageStatus(): AgeStatus? = null

    fun followStatus(): String?

    fun blockStatus(): String?

    fun nearby(): Boolean = false

    fun isMod(): Boolean = false

    fun roleBadges(): List<UserRoleBadge>? = null

    fun interests(): List<Interest>? = null

    fun latestIRLImages(): List<PostImage>? = null

    fun latestPostImages(): List<PostImage>? = null

    fun latestMoments(): List<Moment>? = null

    fun allPersonalities(): List<PersonalityTrait>? = null

    fun coverUrl(): String?

    fun bio(): String? = null

    fun desc(): String?

    fun audioMessages(): List<Audio>? = null

    fun institution(): InstitutionData? = null

    fun works(): WorkBody? = null

    fun personalities(): String?

    fun fourLetter(): Personality? = null

    fun userSimilarRoleCards(): UserSimilarRoleCards? = null

    fun behaviour(): UserBehaviour? = null

    /**
     * Returns 0L unless an implementation overrides it.
     */
    fun lastSeen(): Long = 0L

    fun showChatIcon(): Boolean

    fun showOnline(): Boolean

    fun updateRelationState(followRelationStatus: String?, blockRelationStatus: String?)

    /**
     * Plain constants; callers must match these exact spellings and values.
     */
    companion object {

        // A single bit with value 1, so it can be OR-ed with other bit flags.
        const val FLAG_NO_FOLLOW = 0x1

        const val TAB_MOMENT = "moment"
        const val TAB_ABOUT_ME = "aboutMe"
        const val TAB_HOBBIES = "hobbies"

        const val KV_DEGREE = "userDegreeBadge"
        const val KV_PROFESSION = "userProfessionBadge"

        // 1000 * 60 * 10 gives 600000 milliseconds, which is ten minutes, held as a Long.
        const val ONLINE_TIME = 1000 * 60 * 10L
    }
}
