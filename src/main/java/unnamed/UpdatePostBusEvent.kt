package unnamed

import pdb.app.repo.audios.Audio
import pdb.app.repo.post.ContentFunction
import pdb.app.repo.post.PostImage

/**
 * A post or reply was edited: its new title and text, and (when they changed) its images, audios and
 * content functions (mentions, links). Null lists mean "show the server's again".
 */
data class UpdatePostBusEvent(
    val boardId: String,
    val postId: String,
    val content: String,
    val title: String?,
    val images: List<PostImage>? = null,
    val audios: List<Audio>? = null,
    val functionList: List<ContentFunction>? = null,
) : BusEvent
