/*
 * Carries a single text content value, kept from code shrinking.
 */
package pdb.app.network.bean

import androidx.annotation.Keep

@Keep
data class Detail(val content: String)
