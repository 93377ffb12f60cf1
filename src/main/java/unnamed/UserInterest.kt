package unnamed

/** An interest row of the hobbies list; see [InterestTag]. */
typealias UserInterest = InterestTag
