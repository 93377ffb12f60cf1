/*
 * Analysis record with author, content, id and type; @field:SerializedName puts each JSON key on
 * the backing field Gson reads.
 */
package pdb.app.repo.analysis

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Analysis(
        @field:SerializedName("author")
        val author: Author,
        @field:SerializedName("content")
        val content: String,
        @field:SerializedName("id")
        val id: String,
        @field:SerializedName("type")
        val type: String
)
