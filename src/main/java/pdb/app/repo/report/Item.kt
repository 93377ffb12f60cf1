/*
 * A titled group of rules, read by Gson; Rules holds a list of these groups.
 */
package pdb.app.repo.report

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Item(
    @SerializedName("rules")
    val rules: List<Rule>,
    @SerializedName("title")
    val title: String
)
