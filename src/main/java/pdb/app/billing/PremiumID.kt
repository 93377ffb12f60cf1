package pdb.app.billing

import android.os.Parcelable

/**
 * A premium feature that a paywall can open on: its id picks the matching benefit page.
 */
interface PremiumID : Parcelable {
    val id: String
}
