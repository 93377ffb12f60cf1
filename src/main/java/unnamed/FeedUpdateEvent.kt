package unnamed

import pdb.app.repo.community.CommunityPost

/**
 * A post shown in feeds changed; feeds replace their copy with [post].
 */
data class FeedUpdateEvent(val post: CommunityPost) : BusEvent
