/*
 * Holds the integer t alongside a url string, kept for reflective JSON mapping.
 */
package pdb.app.network

import androidx.annotation.Keep

@Keep
data class RewardAdsFallback(val t: Int, val url: String)
