/*
 * Configures a purchase popup; minDisplayHour is optional and defaults to null.
 */
package pdb.app.network

import androidx.annotation.Keep

@Keep
data class PurchasePopup(
    val allow: Boolean,
    val meet: String,
    val notification: String,
    val minDisplayHour: Int? = null,
)
