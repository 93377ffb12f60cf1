package unnamed

/** A caption the story editor offers as the text of a label. */
data class PromptItem(val content: String)

typealias Prompt = PromptItem
