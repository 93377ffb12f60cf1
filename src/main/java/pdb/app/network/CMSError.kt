/*
 * A Gson-mapped CMS message whose status string decides which icon its toast shows.
 */
package pdb.app.network

import androidx.annotation.Keep

import pdb.app.base.R

import com.google.gson.annotations.SerializedName

@Keep
data class CMSError(
    @field:SerializedName("briefDesc") val briefDesc: String,
    @field:SerializedName("code") val code: String,
    @field:SerializedName("status") val status: String,
    @field:SerializedName("type") val type: String,
    @field:SerializedName("wording") val wording: String,
    @field:SerializedName("title") val title: String,
) {
    /**
     * Matches only the exact, case-sensitive status "waring".
     */
    fun isWaring(): Boolean = "waring" == status

    /**
     * A "waring" status gives ic_warning and "success" gives ic_done. Every other status falls
     * through to ic_error.
     */
    fun toastIcon(): Int {
        return when {
            isWaring() -> R.drawable.ic_warning
            "success" == status -> R.drawable.ic_done
            else -> R.drawable.ic_error
        }
    }

}
