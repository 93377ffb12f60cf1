package unnamed

/** The block shown over the story editor's preview; see [StoryEditorTip]. */
typealias DisplayBlock = StoryEditorTip
