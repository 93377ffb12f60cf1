package unnamed

/** A hobby shown in the profile header; see [InterestTag]. */
typealias Hobby = InterestTag
