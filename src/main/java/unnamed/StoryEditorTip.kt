package unnamed

/** Why the story editor's preview is covered: Connect is turned off, or the user must verify first. */
enum class StoryEditorTip {
    Off,
    NoVerified,
}
