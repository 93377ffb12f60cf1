package pdb.app.repo.profile

import androidx.annotation.Keep
import unnamed.JsonKey

/**
 * Every list is nullable, so each absent section needs handling.
 */
@Keep
data class RelatedProfileData constructor(
    @field:JsonKey("works")
    val works: List<Subcategory>?,
    @field:JsonKey("acting")
    val acting: List<Profile>?,
    @field:JsonKey("relatedProfiles")
    val relatedProfiles: List<Profile>?,
)
