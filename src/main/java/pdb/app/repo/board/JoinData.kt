package pdb.app.repo.board

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * Nested inside JoinBoardResult as its data payload.
 */
@Keep
data class JoinData(
    @JsonName("needApprove")
    val needApprove: Boolean
)
