/*
 * Alert button with an id and label text, kept from shrinking.
 */
package pdb.app.base.web

import androidx.annotation.Keep

@Keep
data class AlertButton(
    val id: String,
    val text: String,
)
