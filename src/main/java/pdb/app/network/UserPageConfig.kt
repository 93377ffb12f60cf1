/*
 * Page config with link and bio texts for host and guest views, a chemistry toggle, and optional
 * relation wording lists.
 */
package pdb.app.network

import androidx.annotation.Keep

/**
 * Both wording lists default to null and showChemistry to true when a constructor call omits them.
 */
@Keep
data class UserPageConfig(
    /**
     * 主人视角的默契链接
     */
    val hostChemistryLink: String?,
    /**
     * 主人视角的默认简介
     */
    val hostDefaultBio: String?,
    /**
     * 访客视角的默认简介
     */
    val guestDefaultBio: String?,
    /**
     * 是否显示默契
     */
    val showChemistry: Boolean = true,
    /**
     * 关系预定义
     */
    val relationshipWordings: List<RelationWording>? = null,
    /**
     * 关系分类预定义
     */
    val relationshipTypeWordings: List<RelationshipTypeWording>? = null,
)
