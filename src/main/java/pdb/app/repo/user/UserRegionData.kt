/*
 * A Gson wrapper that reads a single region object from the region key.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UserRegionData(
    @SerializedName("region")
    val region: UserRegion
)
