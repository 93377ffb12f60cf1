/*
 * Gson reads the single needApprove flag of a join response into this class.
 */
package pdb.app.repo.board

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class JoinData(
    @SerializedName("needApprove")
    val needApprove: Boolean
)
