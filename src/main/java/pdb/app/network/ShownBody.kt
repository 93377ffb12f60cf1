/*
 * Single-flag JSON body whose shown value is true when constructed without arguments.
 */
package pdb.app.network

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ShownBody(
    @SerializedName("shown") val shown: Boolean = true,
)
