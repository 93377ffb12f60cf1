/*
 * Immutable banner footer data; the link and image may be null.
 */
package pdb.app.repo.typology

import androidx.annotation.Keep
import pdb.app.network.bean.Image

@Keep
data class BannerFooter(
    val targetLink: String?,
    val title: String,
    val type: String,
    val image: Image?
)
