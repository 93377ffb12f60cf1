/*
 * Data holder wrapping a single GeoAddress for a reverse geocoding result.
 */
package pdb.app.repo.geo

import androidx.annotation.Keep

@Keep
data class GeoCodeReverseData(
    val address: GeoAddress,
)
