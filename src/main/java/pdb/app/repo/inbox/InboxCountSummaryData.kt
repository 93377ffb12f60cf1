package pdb.app.repo.inbox

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as uj5

/**
 * The uj5 value gives the key this field is read from and written to.
 */
@Keep
data class InboxCountSummaryData(
    @uj5("summary")
    val summary: Summary
)
