package pdb.app.repo.board

import androidx.annotation.Keep
import pdb.app.network.bean.Error
import unnamed.JsonName

/**
 * Both data and error are declared non-null, so readers never null-check either.
 */
@Keep
data class JoinBoardResult(
    @JsonName("data")
    val data: JoinData,
    @JsonName("error")
    val error: Error
)
