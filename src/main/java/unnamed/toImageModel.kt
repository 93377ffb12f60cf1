package unnamed

/** What an image view loads for this story: its preview picture. */
fun StoryItem.toImageModel(): String = story.preview.picURL
