/*
 * Gson-mapped entry pairing a cast with a character profile and an optional cast profile, whose
 * blur flags are read and written together.
 */
package pdb.app.repo.profile

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ProfileCast constructor(
    @field:SerializedName("cast")
    val cast: Cast,
    @field:SerializedName("castProfile")
    val castProfile: Profile?,
    @field:SerializedName("characterProfile")
    val characterProfile: Profile,
    @field:SerializedName("id")
    val id: String,
) {
    /**
     * True when either profile reports true, otherwise false; it never returns null despite the
     * nullable type.
     */
    fun isPersonalityTypeBlurred(): Boolean? = characterProfile.isPersonalityTypeBlurred() == true
            || castProfile?.isPersonalityTypeBlurred() == true

    fun setPersonalityTypeBlurred(value: Boolean?) {
        characterProfile.setPersonalityTypeBlurred(value)
        castProfile?.setPersonalityTypeBlurred(value)
    }
}
