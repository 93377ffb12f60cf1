/*
 * Request payload for creating an AI friend; every field defaults to null, so callers pass only
 * the values they set.
 */
package pdb.app.repo.ai

import androidx.annotation.Keep

@Keep
data class CreateAIFriendBody(
    val avatarMetadata: String? = null,
    val bio: String? = null,
    val enableStoryTropes: Boolean? = null,
    val languageID: String? = null,
    val name: String? = null,
    val relatedProfileID: String? = null,
    val instruction: String? = null,
    val profession: String? = null
)
