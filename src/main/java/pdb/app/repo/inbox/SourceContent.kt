package pdb.app.repo.inbox

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as uj5

@Keep
data class SourceContent(
    @uj5("content")
    val content: String,
    @uj5("id")
    val id: String,
    @uj5("type")
    val type: String
)
