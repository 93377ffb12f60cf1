/*
 * Pairs a type tag with a value of any type.
 */
package pdb.app.network

import androidx.annotation.Keep

@Keep
data class PremiumItemValue(
    val type: String,
    val value: Any
) {
    /**
     * Yields null when value is not a Number, for example a String.
     */
    val number get() = value as? Number
}
