/*
 * Relationship type with id, visibility flag and display text, where id 0 marks unset.
 */
package pdb.app.repo.user

import androidx.annotation.Keep

@Keep
data class RelationshipType(
    val id: Int, // 0 为设置和显示为 未设置
    val shown: Boolean,
    val display: String
) {

    /**
     * Returns display whenever shown, even for id 0.
     */
    fun getDisplayByShown(): String? =
        if (shown) display else null

    /**
     * Also yields null for id 0, hiding an unset type.
     */
    fun getDisplayByShownId(): String? =
        if (shown && id != 0) display else null
}
