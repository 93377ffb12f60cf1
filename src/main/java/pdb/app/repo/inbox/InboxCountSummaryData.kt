package pdb.app.repo.inbox

import androidx.annotation.Keep
import unnamed.uj5

/**
 * The uj5 value gives the key this field is read from and written to.
 */
@Keep
data class InboxCountSummaryData(
    @uj5("summary")
    val summary: Summary
)
