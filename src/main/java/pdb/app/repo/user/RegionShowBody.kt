/*
 * Gson request body carrying a single boolean under the JSON key "shown".
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RegionShowBody(
    @field:SerializedName("shown")
    val shown: Boolean
)
