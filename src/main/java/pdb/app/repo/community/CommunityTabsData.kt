/*
 * Holds the "bubble" flag Gson reads from JSON; it stays null when the field is absent.
 */
package pdb.app.repo.community

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CommunityTabsData (
    @SerializedName("bubble")
    val bubble: Boolean?
)
