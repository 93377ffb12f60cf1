package unnamed

import pdb.app.repo.community.CommunityPost

/**
 * What kind of content [this] comment is, as the vote bar and trackers name it: a community post
 * or reply is "post", anything else (analyses on profiles and their replies) "analysis".
 */
fun Comment.postType(): String = when (this) {
    is CommunityPost -> GroupType.POST.text
    else -> GroupType.ANALYSIS.text
}
