/*
 * Gson model for one image rendition: its URL, its content type, and its width and height.
 */
package pdb.app.im.api

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ImageItem(
    @SerializedName("contentType")
    val contentType: String,
    @SerializedName("height")
    val height: Int,
    @SerializedName("url")
    val url: String,
    @SerializedName("width")
    val width: Int
)
