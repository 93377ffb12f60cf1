package pdb.app.network

import androidx.annotation.Keep
import unnamed.Json

@Keep
data class RegionWordingConfig(
    @Json("country") val country: String,
    @Json("regionCode") val regionCode: String,
    @Json("wording") val wording: String,
)
