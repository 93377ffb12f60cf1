package pdb.app.repo.profile

import androidx.annotation.Keep

/**
 * No SerializedName annotations here, unlike the other profile beans.
 */
@Keep
data class ProfileTabOrderData(
    val selectedTab: String,
    val tabs: List<Tab>,
)
