/*
 * One page of inbox messages, with the cursor and user beside it; results may be null, so readers
 * must handle a missing list.
 */
package pdb.app.repo.inbox

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import pdb.app.repo.analysis.Author
import com.google.gson.annotations.SerializedName

@Keep
data class InboxMessageData(
    @SerializedName("cursor")
    val cursor: Cursor,
    @SerializedName("results")
    val results: List<InboxMessage>?,
    @SerializedName("user")
    val user: Author
)
