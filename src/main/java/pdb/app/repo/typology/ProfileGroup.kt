/*
 * A titled group of TrendingProfile entries mapped by Gson, where itemCountPerPage is nullable and
 * defaults to null.
 */
package pdb.app.repo.typology

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ProfileGroup(
    @SerializedName("profiles")
    val profiles: List<TrendingProfile>,
    @SerializedName("title")
    val title: String,
    @SerializedName("itemCountPerPage")
    val itemCountPerPage: Int? = null
)
