package unnamed

/** A story card of the profile's stories tab; see [ImageProfileItem]. */
typealias StoryCard = ImageProfileItem
