package pdb.app.repo.user

import androidx.annotation.Keep
import unnamed.JsonName

@Keep
data class RelationshipStatus(
    @field:JsonName("id")
    val id: Int,
    @field:JsonName("shown")
    val shown: Boolean
) {

    /**
     * A hidden status yields null, so callers drop the id rather than send it.
     */
    fun shownId(): Int? =
        if (shown) id else null
}
