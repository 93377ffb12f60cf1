package pdb.app.repo.award

import androidx.annotation.Keep
import unnamed.BusEvent

// createTime() comes from the interface's default implementation
@Keep
data class SendAwardBody(
    val awardID: String,
    val source: String,
    val sourceID: String,
) : BusEvent {
}
