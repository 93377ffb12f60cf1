/*
 * Holds one page of nearby users with a paging cursor; optional fields default to no reset and
 * blurred true.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor

@Keep
data class NearbyDetailsData(
        val users: List<User>,
        val chatSource: String?,
        val cursor: Cursor,
        val reset: Boolean? = false,
        val prompt: String? = null,
        val blurred: Boolean? = true,
        val blurredJumpLink: String? = null
)
