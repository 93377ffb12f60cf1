/*
 * Parcelable PremiumID variant whose id defaults to "9" when none is given.
 */
package pdb.app.billing

import kotlinx.parcelize.Parcelize

@Parcelize
data class PremiumVirtualTravel(override val id: String = "9") : PremiumID
