/*
 * Pairs followed-board Data with an Error that defaults to Error() in direct constructor calls.
 */
package pdb.app.repo.community

import androidx.annotation.Keep
import pdb.app.network.bean.Error

@Keep
data class FollowedBoardResult(
    val data: Data,
    val error: Error = Error(),
)
