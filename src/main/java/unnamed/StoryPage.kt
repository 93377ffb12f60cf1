package unnamed

/** A page of the story editor: the story, the picked image that replaces it, and its user. */
typealias StoryPage = EditorStoryItem
