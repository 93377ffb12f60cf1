package unnamed

/**
 * A collection offered as a place to save something: [itemId] is the saved item's id inside it
 * when [isSaved].
 */
interface CollectionFolder {
    val id: String
    val name: String
    val itemId: String?
    val descriptor: String?
    var isSaved: Boolean
}
