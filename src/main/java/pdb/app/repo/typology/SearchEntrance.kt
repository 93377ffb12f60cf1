/*
 * One search entry point with text and a description, plus optional icon, link, client type and
 * count.
 */
package pdb.app.repo.typology

import androidx.annotation.Keep
import pdb.app.network.bean.Image

@Keep
data class SearchEntrance(
    val icon: Image?,
    val text: String,
    val desc: String,
    val jumpLink: String?,
    val clientType: String?,
    val count: Int? = null
)
