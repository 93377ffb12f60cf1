/*
 * Gson-mapped bundle of work subcategories, acting profiles and related profiles; each list is
 * nullable and stays null when its key is absent.
 */
package pdb.app.repo.profile

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RelatedProfileData constructor(
    @field:SerializedName("works")
    val works: List<Subcategory>?,
    @field:SerializedName("acting")
    val acting: List<Profile>?,
    @field:SerializedName("relatedProfiles")
    val relatedProfiles: List<Profile>?,
)
