/*
 * Pairs a bounding box of doubles with Properties and a type string.
 */
package pdb.app.repo.geo

import androidx.annotation.Keep

@Keep
data class Feature(
    val bbox: List<Double>,
    val properties: Properties,
    val type: String
)
