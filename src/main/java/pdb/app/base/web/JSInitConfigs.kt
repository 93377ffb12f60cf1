/*
 * Device id and language sent to the page, mapped by Gson to matching keys.
 */
package pdb.app.base.web

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class JSInitConfigs(
    @SerializedName("deviceId")
    val deviceId: String,
    @SerializedName("language")
    val language: String,
)
