/*
 * Wraps a parsed CollectedStatus, and isSaved reports true when either collectedByDefault or
 * collectedByCreated is true.
 */
package pdb.app.repo.collections

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CollectedStatusData(
    @SerializedName("collectedStatus")
    val collectedStatus: CollectedStatus,
) {
    fun isSaved() = collectedStatus.collectedByDefault || collectedStatus.collectedByCreated
}
