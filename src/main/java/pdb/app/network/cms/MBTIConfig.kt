/*
 * Holds an MBTI type's archetype and icon strings, kept from code shrinking.
 */
package pdb.app.network.cms

import androidx.annotation.Keep

@Keep
data class MBTIConfig(
    val mbti: String,
    val archetype: String,
    val icon: String,
)
