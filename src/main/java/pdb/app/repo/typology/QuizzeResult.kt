/*
 * Holds one quiz group of banners with a subtitle, an optional link and a type.
 */
package pdb.app.repo.typology

import androidx.annotation.Keep

@Keep
data class QuizzeResult(
    val results: List<QuizzeBanner>,
    val subTitle: String,
    val targetLink: String?,
    val type: String
) {
    /**
     * Returns subTitle unchanged, since there is no separate title field.
     */
    fun getTitle(): String {
        return subTitle
    }

    fun getActionUrl(): String? {
        return targetLink
    }
}
