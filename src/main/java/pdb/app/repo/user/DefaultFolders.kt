/*
 * Groups the default profiles and subcategories folders, each read from its same-named serialized
 * key.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DefaultFolders(
    @SerializedName("profiles")
    val profiles: ProfilesFolder,
    @SerializedName("subcategories")
    val subcategories: SubcategoriesFolder
)
