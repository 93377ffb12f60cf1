/*
 * Parcelable data for one flash sale: a cohort string, its introductory offers, a countdown, a
 * theme and optional off and reason values, with cooldownRatio defaulting to 0.1.
 */
package pdb.app.billing

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class FlashSaleData(
    val cohort: String,
    val offers: List<IntroductoryOffer>,
    val countdown: Int,
    val cooldownRatio: Float = 0.1f,
    val theme: FlashSaleTheme,
    val off: Int?,
    val reason: Int?
) : Parcelable
