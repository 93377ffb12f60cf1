/*
 * Holds a home string and a map of per-type links.
 */
package pdb.app.network

import androidx.annotation.Keep

@Keep
data class PersonalityJumpLink(
    val home: String,
    // MBTI, Link
    val mbtis: Map<String, String>
)
