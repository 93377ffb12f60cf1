/*
 * Parcelable display state wrapping a FlashSaleData with optional highlight and payment texts,
 * flags for showing the countdown, free switcher and plans, a free-day count and whether free is
 * checked.
 */
package pdb.app.billing

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class FlashSaleState(
    val saleData: FlashSaleData,
    val highlightTitle: String?,
    val paymentDesc: String?,
    val showCountDown: Boolean,
    val showFreeSwitcher: Boolean,
    val showPlans: Boolean,
    val freeDay: Int,
    val isFreeChecked: Boolean,
) : Parcelable
