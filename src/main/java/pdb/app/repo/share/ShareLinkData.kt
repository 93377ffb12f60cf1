package pdb.app.repo.share

import androidx.annotation.Keep
import unnamed.JsonName

@Keep
data class ShareLinkData(@JsonName("found") val found: Boolean, @JsonName("url") val url: String?, @JsonName("webURL") val webURL: String?) {

    /**
     * Only webURL is returned, and only when found is true. url is never read here, so a found
     * result with a null webURL still yields null.
     */
    fun link(): String? {
        return if (found) webURL else null
    }
}
