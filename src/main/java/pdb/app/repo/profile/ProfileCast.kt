package pdb.app.repo.profile

import androidx.annotation.Keep
import unnamed.JsonKey

@Keep
data class ProfileCast constructor(
    @field:JsonKey("cast")
    val cast: Cast,
    @field:JsonKey("castProfile")
    val castProfile: Profile?,
    @field:JsonKey("characterProfile")
    val characterProfile: Profile,
    @field:JsonKey("id")
    val id: String,
) {
    /**
     * Blurred if either profile reports it; returns only true or false, never null, despite the
     * nullable type.
     */
    fun isPersonalityTypeBlurred(): Boolean? = characterProfile.isPersonalityTypeBlurred() == true
            || castProfile?.isPersonalityTypeBlurred() == true

    /**
     * Sets both profiles so the check above stays consistent; a missing castProfile is skipped.
     */
    fun setPersonalityTypeBlurred(value: Boolean?) {
        characterProfile.setPersonalityTypeBlurred(value)
        castProfile?.setPersonalityTypeBlurred(value)
    }
}
