package pdb.app.im.api

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as uj5

@Keep
data class ImageItem(
    @uj5("contentType")
    val contentType: String,
    @uj5("height")
    val height: Int,
    @uj5("url")
    val url: String,
    @uj5("width")
    val width: Int
)
