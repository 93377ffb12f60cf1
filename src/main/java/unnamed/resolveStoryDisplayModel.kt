package unnamed

/**
 * What the story pager loads for an item: the image picked while editing, else the story's local
 * file, else its preview picture in preview mode and its full-size picture otherwise.
 */
fun resolveStoryDisplayModel(item: EditorStoryItem, previewMode: Boolean): Any {
    return item.uri ?: item.story.localUri ?: if (previewMode) item.story.preview.picURL else item.story.origin.picURL
}
