/*
 * A quiz banner exposed as a LinkItem, with imageUrl taken from the optional image, targetUrl from
 * the required targetLink, and subTitle repeating description.
 */
package pdb.app.repo.typology

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import unnamed.LinkItem

@Keep
data class QuizzeBanner(
    val description: String,
    val id: String,
    val image: Image?,
    val targetLink: String,
    override val title: String
) : LinkItem {
    val subTitle get() = description
    override val imageUrl get() = image?.picURL
    override val targetUrl get() = targetLink
}
