package unnamed

/** The story being saved from the editor; see [StoryPage]. */
typealias StoryDraft = EditorStoryItem
