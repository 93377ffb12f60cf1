package unnamed

/** A titled entry with an image that opens a link. */
interface LinkItem {
    val title: String
    val imageUrl: String?
    val targetUrl: String?
}
