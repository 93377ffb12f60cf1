package pdb.app.im.api

import androidx.annotation.Keep
import pdb.app.im.api.models.RelatedSource

/**
 * Has eight fields, each nullable and defaulting to null, so a caller passes only the ones it
 * needs.
 */
@Keep
data class CreateGroupBody(
    val users: List<String>? = null,
    val name: String? = null,
    val description: String? = null,
    val icon: String? = null,
    val languageID: String? = null,
    val topicID: String? = null,
    val groupChatType: String? = null,
    val relatedSource: RelatedSource? = null
)
