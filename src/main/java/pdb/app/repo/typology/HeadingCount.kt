/*
 * Gson model of heading totals: the JSON keys profileCount and boardCount fill personalities and
 * fandoms, and backgroundImage defaults to null.
 */
package pdb.app.repo.typology

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import com.google.gson.annotations.SerializedName

@Keep
data class HeadingCount(
    @SerializedName("profileCount")
    val personalities: Int,
    @SerializedName("boardCount")
    val fandoms: Int,
    val backgroundImage: Image? = null
)
