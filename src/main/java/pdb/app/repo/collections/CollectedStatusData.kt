package pdb.app.repo.collections

import androidx.annotation.Keep
import unnamed.JsonName

@Keep
data class CollectedStatusData(
    @JsonName("collectedStatus")
    val collectedStatus: CollectedStatus,
) {
    /**
     * False only when neither flag is set.
     */
    fun isSaved() = collectedStatus.collectedByDefault || collectedStatus.collectedByCreated
}
