/*
 * Groups a subcategory with its profiles; subTitle is the only field declared nullable.
 */
package pdb.app.repo.typology

import androidx.annotation.Keep
import pdb.app.repo.profile.Profile
import pdb.app.repo.profile.Subcategory

@Keep
data class DiscoverSubcategoryData(
    val subcategory: Subcategory,
    val subTitle: String?,
    val profiles: List<Profile>
)
