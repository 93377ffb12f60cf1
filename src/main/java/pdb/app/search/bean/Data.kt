/*
 * Pairs a count with a list of hot words.
 */
package pdb.app.search.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Data(
    val count: Int,
    @SerializedName(
        value = "queries",
        alternate = ["results"]
    )
    val queries: List<HotWord>
)
