/*
 * Age display state. The constructor defaults are age 0, shown true, no wording and no reset.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AgeStatus(
    @SerializedName("age") val age: Int = 0,
    @SerializedName("shown") val shown: Boolean = true,
    val ageWording: String? = null,
    val canReset: Boolean = false
)
