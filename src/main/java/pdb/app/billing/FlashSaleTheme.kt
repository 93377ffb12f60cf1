/*
 * Parcelable styling for a flash sale: a background image, background, accent and font colors, a
 * close icon color that may be null, a title and a list of feature strings.
 */
package pdb.app.billing

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import pdb.app.repo.common.ColorInfo

@Keep
@Parcelize
data class FlashSaleTheme(
    val backgroundImage: String,
    val backgroundColor: ColorInfo,
    val accentColor: ColorInfo,
    val fontColor: ColorInfo,
    val closeIconColor: ColorInfo?,
    val title: String,
    val features: List<String>
) : Parcelable
