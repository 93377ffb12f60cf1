/*
 * Immutable record pairing an id and description with an optional image and link.
 */
package pdb.app.repo.typology

import androidx.annotation.Keep
import pdb.app.network.bean.Image

@Keep
data class Chemistry(
    val description: String,
    val id: String,
    val image: Image?,
    val targetLink: String?
)
