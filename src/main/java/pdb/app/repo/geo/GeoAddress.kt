package pdb.app.repo.geo

import androidx.annotation.Keep

/**
 * Property names already use snake_case, so no SerializedName mapping is needed, unlike Address.
 */
@Keep
data class GeoAddress(
    val city: String?,
    val country: String,
    val country_code: String,
    val county: String,
    val road: String?,
    val state: String,
    val town: String?,
    val region: String?
)
