/*
 * Pairs a wording string with a country and region code, mapped from matching JSON keys.
 */
package pdb.app.network

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RegionWordingConfig(
    @SerializedName("country") val country: String,
    @SerializedName("regionCode") val regionCode: String,
    @SerializedName("wording") val wording: String,
)
