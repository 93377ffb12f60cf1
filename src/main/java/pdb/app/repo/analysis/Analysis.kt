package pdb.app.repo.analysis

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as uj5

/**
 * Kept from shrinking; all four fields are declared non-null with no defaults.
 */
@Keep
data class Analysis(
        @field:uj5("author")
        val author: Author,
        @field:uj5("content")
        val content: String,
        @field:uj5("id")
        val id: String,
        @field:uj5("type")
        val type: String
)
