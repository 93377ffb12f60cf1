/*
 * Holds a router URL, read by Gson from the "routerUrl" key.
 */
package pdb.app.base.web

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class JSRouter(
    @SerializedName("routerUrl")
    val routerUrl: String
)
