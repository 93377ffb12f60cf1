/*
 * Holds one interest tag with an optional string-to-string map of tag texts, its category and an
 * optional link.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.repo.category.RecommendCategory

@Keep
data class Interest(
        val isCommon: Boolean /*common tag*/,
        val tag: String,
        val tagI18n: Map<String, String>? = null,
        val category: RecommendCategory?,
        val jumpLink: String? = null
)
