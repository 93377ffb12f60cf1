/*
 * Parcelable PremiumID variant whose id defaults to "1" when none is given.
 */
package pdb.app.billing

import kotlinx.parcelize.Parcelize

@Parcelize
data class PremiumVisitor(override val id: String = "1") : PremiumID
