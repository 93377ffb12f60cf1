/*
 * Carries country, region, an optional city and coordinates, and useLocation stays null unless it
 * is passed.
 */
package pdb.app.repo.geo

import androidx.annotation.Keep

@Keep
data class GeoBody(
    val city: String?,
    val country: String,
    val lat: Double,
    val lng: Double,
    val region: String,
    val useLocation: Boolean? = null  //使用当前位置
)
