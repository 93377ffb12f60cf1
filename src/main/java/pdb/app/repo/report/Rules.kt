/*
 * Titled root of the rule tree: a list of Items, each holding its own rules.
 */
package pdb.app.repo.report

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Rules(
    @SerializedName("items")
    val items: List<Item>,
    @SerializedName("title")
    val title: String
)
