/*
 * A list item that shows only a name, which also serves as its id, with an optional top padding
 * and router URL; the other item fields are always null.
 */
package unnamed

data class CategoryHeader(override val name: String, val topPadding: Int? = null, val routerUrl: String? = null): AdapterItem {
    override val id: String
        get() = name
    override val i18n: Map<String, String>?
        get() = null
    override val catIconUrl: String?
        get() = null
    override val imageURL: String?
        get() = null
}
