/*
 * Two nullable flags for the bubble and paperPlane tabs, each null when absent.
 */
package pdb.app.network

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CommunityTabConfig(
    @SerializedName("bubble") val bubble: Boolean?,
    @SerializedName("paperPlane") val paperPlane: Boolean?,
)
