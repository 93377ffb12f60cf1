package unnamed

/**
 * A banner of a personality page: title and text, a picture, and the link it opens.
 */
interface BannerItem : LinkItem {
    val id: String
    override val title: String
    val content: String
    val link: String
    val iconUrl: String?

    /** The link the banner opens; same as [link]. */
    override val targetUrl: String get() = link

    /** The banner's picture; same as [iconUrl]. */
    override val imageUrl: String? get() = iconUrl
}
