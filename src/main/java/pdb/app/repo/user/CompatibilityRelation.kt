/*
 * Models a compatibility relation with level, link, display colors, texts and a chemistry value
 * returned only when its flag allows.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.repo.common.ColorInfo

@Keep
data class CompatibilityRelation(
    val level: Int,
    val link: String,
    val type: String?,
    val shown: Boolean,

    /**
     * 化學數值
     */
    val chemistryValue: Double? = null,

    val circleFromColor: ColorInfo?,
    val circleToColor: ColorInfo?,
    val textColor: ColorInfo?,
    val backgroundColor: ColorInfo?,
    val backgroundToColor: ColorInfo?,

    val sharedValue: String?,

    val communication: String?,
    val ask: String?,

    /**
     * 展示化學數值
     */
    val showChemistryValue: Boolean? = true
) {

    /**
     * 只有 showChemistryValue 為 true 時才回傳化學數值
     */
    fun getChemistryValueByShown(): Double? {
        // A null chemistryValue yields null whatever the flag.
        return chemistryValue?.let {
            // Only an explicit true passes, so 0.8 with a null flag yields null.
            if (showChemistryValue == true) it else null
        }
    }
}
