package pdb.app.network

import androidx.annotation.Keep

import pdb.app.base.R

import unnamed.Json

@Keep
data class CMSError(
    @field:Json("briefDesc") val briefDesc: String,
    @field:Json("code") val code: String,
    @field:Json("status") val status: String,
    @field:Json("type") val type: String,
    @field:Json("wording") val wording: String,
    @field:Json("title") val title: String,
) {
    /**
     * Matches the literal status "waring" exactly.
     */
    fun isWaring(): Boolean = "waring" == status

    /**
     * Checked in order: "waring" gives the warning icon, "success" the done icon, and any other
     * status the error icon.
     */
    fun toastIcon(): Int {
        return when {
            isWaring() -> R.drawable.ic_warning
            "success" == status -> R.drawable.ic_done
            else -> R.drawable.ic_error
        }
    }

}
