package pdb.app.personality.api

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import unnamed.BannerItem
import unnamed.JsonName

/**
 * Banner returned by the API, exposed as a BannerItem.
 */
@Keep
data class Banner(
    @JsonName("content")
    override val content: String,
    @JsonName("id")
    override val id: String,
    @JsonName("image")
    val image: Image?,
    @JsonName("link")
    override val link: String,
    @JsonName("title")
    override val title: String
) : BannerItem {
    /**
     * Null when the banner has no image.
     */
    override val iconUrl: String?
        get() = image?.picURL
}
