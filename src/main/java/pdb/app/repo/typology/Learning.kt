/*
 * A learning item exposed as a LinkItem, with imageUrl taken from the optional image's picURL and
 * targetUrl from targetLink.
 */
package pdb.app.repo.typology

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import unnamed.LinkItem

@Keep
data class Learning(
    val id: String, val image: Image?, val targetLink: String?, override val title: String
) : LinkItem {
    override val imageUrl get() = image?.picURL
    /**
     * This is always null, so this type never supplies a subtitle.
     */
    val subTitle: String? get() = null
    override val targetUrl get() = targetLink
}
