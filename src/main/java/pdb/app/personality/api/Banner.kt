/*
 * Gson model for a banner that also acts as a BannerItem; SerializedName and @Keep keep the JSON
 * field mapping intact under shrinking.
 */
package pdb.app.personality.api

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import unnamed.BannerItem
import com.google.gson.annotations.SerializedName

@Keep
data class Banner(
    @SerializedName("content")
    override val content: String,
    @SerializedName("id")
    override val id: String,
    @SerializedName("image")
    val image: Image?,
    @SerializedName("link")
    override val link: String,
    @SerializedName("title")
    override val title: String
) : BannerItem {
    /**
     * Null when the banner has no image.
     */
    override val iconUrl: String?
        get() = image?.picURL
}
