/*
 * Holds one optional small ImageItem, mapped from the JSON key "small".
 */
package pdb.app.im.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Sizes(
    @SerializedName("small") val small: ImageItem?,
)
