/*
 * Holds one cid string; @Keep preserves its field name through code shrinking.
 */
package pdb.app.repo.coin

import androidx.annotation.Keep

@Keep
data class CIDBody(
    val cid: String,
)
