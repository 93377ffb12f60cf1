/*
 * Reverse lookup response holding a feature list plus licence and type strings.
 */
package pdb.app.repo.geo

import androidx.annotation.Keep

@Keep
data class GeoReverseNominatimData(
    val features: List<Feature>,
    val licence: String,
    val type: String
)
