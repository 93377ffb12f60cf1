package unnamed

import pdb.app.repo.post.ContentFunction

/**
 * The edited text of a comment together with its cognitive-function tags.
 */
data class CommentEditData(
    val content: String,
    val functionList: List<ContentFunction>?
)
