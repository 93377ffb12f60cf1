/*
 * Inbox item source whose content, id and type strings are each read from the key of the same
 * name.
 */
package pdb.app.repo.inbox

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SourceContent(
    @SerializedName("content")
    val content: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("type")
    val type: String
)
