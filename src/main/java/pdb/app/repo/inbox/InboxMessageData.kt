package pdb.app.repo.inbox

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import pdb.app.repo.analysis.Author
import com.google.gson.annotations.SerializedName as uj5

@Keep
data class InboxMessageData(
    @uj5("cursor")
    val cursor: Cursor,
    @uj5("results")
    val results: List<InboxMessage>?,
    @uj5("user")
    val user: Author
)
