/*
 * A group topic with an id, a name and an emoji string.
 */
package pdb.app.network

import androidx.annotation.Keep

@Keep
data class GroupTopic(
    val id: String,
    val name: String,
    val emoji: String
)
