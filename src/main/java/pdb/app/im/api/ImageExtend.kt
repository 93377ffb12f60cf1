package pdb.app.im.api

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as uj5

@Keep
data class ImageExtend(
    @uj5("origin")
    val origin: ImageItem,
    @uj5("sizes")
    val sizes: Sizes,
)
