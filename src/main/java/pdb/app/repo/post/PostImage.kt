/*
 * Holds one post image that Gson fills from JSON, is passed between Android components as a
 * Parcelable, and is exposed through the PreviewImage properties. Its thumbnail getters pick a
 * smaller size when one exists. Its parcel writer and CREATOR must keep the same field order.
 */
package pdb.app.repo.post

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import pdb.app.repo.common.PreviewImage
import unnamed.PreviewImageChecks
import com.google.gson.annotations.SerializedName

@Keep
data class PostImage(
    @SerializedName("height") override val height: Int,
    @SerializedName("metadata") val metadata: String,
    @SerializedName("picURL") val picURL: String,
    @SerializedName("sizes") val sizes: Sizes,
    @SerializedName("type") override val type: String,
    @SerializedName("width") override val width: Int,
    @SerializedName("isGiphy") override val isGiphy: Boolean
) : PreviewImage, Parcelable {
    override val originUrl
        get() = picURL

    /**
     * Animated images always use picURL. Other images take the first non-null of the small URL,
     * then the medium URL, then picURL.
     */
    val safeThumbUrl
        get() = if (!PreviewImageChecks.isAnimated(this)) {
            sizes.small?.picURL ?: sizes.medium?.picURL ?: picURL
        } else picURL

    val safeThumbWhRatio
        get() = if (!PreviewImageChecks.isAnimated(this)) {
            sizes.small?.whRatio ?: sizes.medium?.whRatio ?: whRatio
        } else whRatio

    override val thumbUrl: String? get() = sizes.small?.picURL

    /**
     * This is float division, so a zero height gives Infinity or NaN instead of throwing. For
     * example, 800 by 400 gives 2.0.
     */
    override val whRatio: Float
        get() = width.toFloat() / height

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flag: Int) {
        out.writeInt(height)
        out.writeString(metadata)
        out.writeString(picURL)
        // Sizes writes its fields at this position, so createFromParcel reads them back here
        // through Sizes.CREATOR.
        sizes.writeToParcel(out, flag)
        out.writeString(type)
        out.writeInt(width)
        // The Boolean is stored as an int, with 1 for true, and is read back as true when the int
        // is non-zero.
        out.writeInt(if (isGiphy) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PostImage> = object : Parcelable.Creator<PostImage> {
            override fun createFromParcel(`in`: Parcel): PostImage {
                return PostImage(
                    `in`.readInt(),
                    `in`.readString()!!,
                    `in`.readString()!!,
                    Sizes.CREATOR.createFromParcel(`in`),
                    `in`.readString()!!,
                    `in`.readInt(),
                    `in`.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<PostImage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
