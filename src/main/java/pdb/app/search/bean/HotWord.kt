/*
 * Pairs a hot-word key with its jumpTo target string.
 */
package pdb.app.search.bean

import androidx.annotation.Keep

@Keep
data class HotWord(
    val jumpTo: String,
    val key: String
)
