/*
 * Parcelable set of offer, plan and product IDs, listed in FlashSaleData.offers.
 */
package pdb.app.billing

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class IntroductoryOffer(
    val offerID: String,
    val planID: String,
    val productID: String
) : Parcelable
