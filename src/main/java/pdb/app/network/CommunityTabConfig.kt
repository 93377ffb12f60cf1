package pdb.app.network

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as uj5

/**
 * Both flags are nullable, so a missing value is distinct from false.
 */
@Keep
data class CommunityTabConfig(
    @uj5("bubble") val bubble: Boolean?,
    @uj5("paperPlane") val paperPlane: Boolean?,
)
