/*
 * Reply request payload: comment text, optional target comment ID, optional image and audio lists.
 */
package pdb.app.repo.post

import androidx.annotation.Keep
import unnamed.RequestPayload

@Keep
data class PostReplyReqBody(
    val replyToCommentID: String?,
    val comment: String,
    val images: List<String>? = null,
    val audios: List<String>? = null,
) : RequestPayload
