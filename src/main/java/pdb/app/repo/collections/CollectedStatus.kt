package pdb.app.repo.collections

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * The two flags are independent, and either one alone makes the item count as saved.
 */
@Keep
data class CollectedStatus(
    @JsonName("collectedByCreated")
    val collectedByCreated: Boolean,
    @JsonName("collectedByDefault")
    val collectedByDefault: Boolean,
)
