package unnamed

/** What the rewind sheet shows: the profiles passed so far, newest last, and whether the user may reopen them. */
data class RewindState(
    val profiles: List<FeedProfile>,
    val isPro: Boolean = false,
)
