package unnamed

/** A story of a profile page of the Connect feed, as the reply and like calls take it; see [StoryItem]. */
typealias ProfileStory = StoryItem
