package unnamed

import pdb.app.repo.community.CommunityPost

/**
 * A post finished publishing ([published]) or failed; a published [post] goes first in feeds.
 */
data class PostPublishEvent(
    val post: CommunityPost,
    val published: Boolean = true,
) : BusEvent {
    fun isPublished(): Boolean = published

    fun post(): CommunityPost = post
}
