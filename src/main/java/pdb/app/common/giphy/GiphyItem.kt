/*
 * Adapts a set of Giphy renditions to GiphyMedia. Size and main URL come from sendOrigin, and the
 * thumbnail is chosen by falling back through the renditions.
 */
package pdb.app.common.giphy

import androidx.annotation.Keep
import unnamed.CRASH_L
import unnamed.orIfEmpty

@Keep
data class GiphyItem(
    val selectedRenditions: GiphyRenditions
) : GiphyMedia {

    /**
     * A null sendOrigin is logged as an error rather than thrown, so construction still succeeds.
     */
    init {
        if (selectedRenditions.sendOrigin == null) {
            CRASH_L.error(throwable = RuntimeException("GiphyItem NEP $selectedRenditions"))
        }
    }

    /**
     * A missing origin gives a width and height of 1 rather than 0.
     */
    override val originalWidth: Int
        get() = selectedRenditions.sendOrigin?.width ?: 1

    override val originalHeight: Int
        get() = selectedRenditions.sendOrigin?.height ?: 1

    override val url: String
        get() = selectedRenditions.sendOrigin?.url orIfEmpty { "" }

    /**
     * HD tries sendPreview first, then sendOrigin. Non-HD tries scrollPreview first. For example,
     * if scrollPreview is null and sendPreview is set, both modes return sendPreview's URL.
     */
    override fun thumbUrl(isHD: Boolean) : String {
        return if (isHD) {
            selectedRenditions.sendPreview?.url
                ?: selectedRenditions.sendOrigin?.url orIfEmpty { "" }
        } else {
            selectedRenditions.scrollPreview?.url
                ?: selectedRenditions.sendPreview?.url
                ?: selectedRenditions.sendOrigin?.url orIfEmpty { "" }
        }
    }

    override fun toString(): String {
        return "url=${url},thumb=${thumbUrl()},wh($originalWidth,$originalHeight)"
    }
}
