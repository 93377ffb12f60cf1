/*
 * Wraps Gson-read image data; thumbUrl prefers the small size's url and falls back to the origin
 * url.
 */
package pdb.app.im.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ChatImageData(
    @SerializedName("imageExtend")
    val imageExtend: ImageExtend
) {
    fun thumbUrl(): String? {
        val smallSize = imageExtend.sizes.small
        return smallSize?.url ?: imageExtend.origin.url
    }
}
