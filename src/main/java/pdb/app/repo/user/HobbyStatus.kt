/*
 * Pairs an item ID and type with a collected status and a caption flag, both of which may be null.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.repo.collections.CollectedStatus

@Keep
data class HobbyStatus(
    val collectedStatus: CollectedStatus?,
    val itemID: String,
    val itemType: String,
    val showCaption: Boolean?
)
