/*
 * Pairs a description with an optional link that may be null.
 */
package pdb.app.network

import androidx.annotation.Keep

@Keep
data class Opt(
    val description: String,
    val jumpLink: String?
)
