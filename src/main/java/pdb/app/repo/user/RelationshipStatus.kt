/*
 * Relationship status id paired with a visibility flag.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RelationshipStatus(
    @field:SerializedName("id")
    val id: Int,
    @field:SerializedName("shown")
    val shown: Boolean
) {

    /**
     * Gives id only when shown, so id 3 with shown false yields null.
     */
    fun shownId(): Int? =
        if (shown) id else null
}
