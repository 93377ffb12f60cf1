/*
 * Holds one list of cids strings, with no other fields.
 */
package pdb.app.im.api

import androidx.annotation.Keep

@Keep
data class CidsBody(
    val cids: List<String>
)
