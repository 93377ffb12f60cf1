/*
 * Parcelable PremiumID variant whose id defaults to "3" when none is given.
 */
package pdb.app.billing

import kotlinx.parcelize.Parcelize

@Parcelize
data class PremiumViewSentReq(override val id: String = "3") : PremiumID
