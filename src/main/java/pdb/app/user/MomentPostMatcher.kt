/*
 * Predicate that matches a moment whose target, read as a Post, has the MomentRemovedEvent's
 * postId as its id.
 */
package pdb.app.user

import pdb.app.repo.post.Post
import pdb.app.repo.user.Moment
import unnamed.BusEvent
import unnamed.MomentRemovedEvent

internal class MomentPostMatcher(
    private val event: BusEvent,
) : (Moment) -> Boolean {
    override operator fun invoke(it: Moment): Boolean =
        (it.requireTarget() as Post?)?.id == (event as MomentRemovedEvent).postId
}
