package unnamed

import pdb.app.repo.user.Moment

/** The about-me section's latest moments; removed ones are left out when shown. */
data class MomentsCard(
    val moments: List<Moment>? = null
)
