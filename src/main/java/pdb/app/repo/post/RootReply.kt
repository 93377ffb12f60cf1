/*
 * Identifies a root reply by id and type; hashCode is written by hand, while equals stays the
 * generated one over both fields.
 */
package pdb.app.repo.post

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RootReply(
    @SerializedName("id")
    val id: String,
    @SerializedName("type")
    val type: String
) {
    override fun hashCode(): Int {
        return id.hashCode() * 31 + type.hashCode()
    }
}
