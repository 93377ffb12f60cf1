package unnamed

/** A row of a profile's story list (a [StoryItem] for each story). */
typealias StoryListItem = Identifiable
