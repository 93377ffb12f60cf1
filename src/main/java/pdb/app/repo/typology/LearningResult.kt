/*
 * A titled group of Learning items, where title and actionUrl only return subTitle and targetLink.
 */
package pdb.app.repo.typology

import androidx.annotation.Keep

@Keep
data class LearningResult(
    val results: List<Learning>, val subTitle: String, val targetLink: String?
) {
    val title get() = subTitle
    val actionUrl get() = targetLink
}
