package unnamed

/** The breakdown of one vote property (a type and its votes) is the breakdown's vote row. */
typealias VotePropertyBreakdown = VoteRow
