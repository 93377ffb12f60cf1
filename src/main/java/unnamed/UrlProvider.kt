package unnamed

/** Something that points at an image or page. */
interface UrlProvider {
    fun url(): String?
}
