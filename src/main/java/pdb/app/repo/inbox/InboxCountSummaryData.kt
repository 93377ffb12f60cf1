package pdb.app.repo.inbox

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The SerializedName value gives the key this field is read from and written to.
 */
@Keep
data class InboxCountSummaryData(
    @SerializedName("summary")
    val summary: Summary
)
