/*
 * Region data read from JSON, with helpers that turn it into display text.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import unnamed.AppUtils
import unnamed.orIfEmpty

@Keep
data class UserRegion(
    @SerializedName("regionCode")
    val regionCode: String,
    @SerializedName("shown")
    val shown: Boolean,
    @SerializedName("wording")
    val wording: String,
    @SerializedName("adminArea")
    val adminArea: String? = null,
    val displayDivision: String? = null,
    val divisions: List<Division>? = null,
    val display: String? = null,
    val useLocation: Boolean? = false,
    val address: String? = null,
    val shortDisplay: String? = null
) {
    /**
     * Falls back to wording when toFlagEmoji throws or returns null.
     */
    fun getEmoji() = runCatching {
        AppUtils.toFlagEmoji(regionCode)
    }.getOrNull() ?: wording

    /**
     * Returns null unless shown is true.
     */
    fun getDisplayByShown() = display?.takeIf { shown }

    /**
     * Appends wording, or getEmoji() when wording is empty, then address if it is non-null; if
     * neither part gives text, the result is empty.
     */
    fun getEmojiAddress() = buildString {
        wording.orIfEmpty { getEmoji() }?.let(::append)
        address?.let(::append)
    }
}
