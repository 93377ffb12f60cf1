package unnamed

import pdb.app.repo.community.CommunityPost

/**
 * [data] was just published; boards showing its board put it first.
 */
data class NewPostEvent(val data: CommunityPost) : BusEvent
