package unnamed

/**
 * A recommended category tile in search.
 */
interface AdapterItem {
    val id: String
    val name: String
    val i18n: Map<String, String>?
    val catIconUrl: String?
    val imageURL: String?
}
