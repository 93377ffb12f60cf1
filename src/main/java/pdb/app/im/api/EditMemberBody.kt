package pdb.app.im.api

import androidx.annotation.Keep

/**
 * Holds two string lists, add and remove, each defaulting to empty rather than null.
 */
@Keep
data class EditMemberBody(
    val add: List<String> = emptyList(),
    val remove: List<String> = emptyList()
)
