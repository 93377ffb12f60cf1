package pdb.app.repo.irl

import androidx.annotation.Keep
import unnamed.JsonKey

@Keep
data class MultiSizeImage(
    @JsonKey("height") val height: Double,
    @JsonKey("picURL") val picURL: String,
    @JsonKey("type") val type: String,
    @JsonKey("width") val width: Double,
    val sizes: Map<String, MultiSizeImage>? = null
) {

    /**
     * Placeholder image: zero width and height, empty URL and type, no sizes.
     */
    companion object {
        fun createEmpty(): MultiSizeImage {
            return MultiSizeImage(0.0, "", "", 0.0)
        }
    }

}
