/*
 * Parcelable premium identifier whose id defaults to "15" when none is given.
 */
package pdb.app.billing

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class WonderChatReconnect(override val id: String = "15") : PremiumID, Parcelable
