package unnamed

/** What an image preview's pictures belong to; a post's images can be shared from the viewer. */
typealias PreviewSourceType = GroupType
