package unnamed

/** The add-a-story card of the profile's stories tab; see [AddProfileItem]. */
typealias AddCard = AddProfileItem
