/*
 * Holds address parts, and Gson reads the country_code key into countryCode, while region, town
 * and city may be null.
 */
package pdb.app.repo.geo

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Address(
    val country: String,
    @SerializedName("country_code")
    val countryCode: String,
    val county: String,
    val region: String?,
    val state: String,
    val town: String?,
    val city: String?,
)
