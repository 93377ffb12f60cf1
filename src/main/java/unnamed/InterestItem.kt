package unnamed

/** An interest chip of the profile header; see [InterestTag]. */
typealias InterestItem = InterestTag
