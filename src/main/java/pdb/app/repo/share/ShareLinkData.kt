/*
 * Share-link lookup result, mapped from the JSON keys found, url and webURL.
 */
package pdb.app.repo.share

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ShareLinkData(@SerializedName("found") val found: Boolean, @SerializedName("url") val url: String?, @SerializedName("webURL") val webURL: String?) {

    /**
     * Returns webURL only when found is true; otherwise it returns null, even if webURL holds a
     * value.
     */
    fun link(): String? {
        return if (found) webURL else null
    }
}
