/*
 * An AdapterItem whose defaults give a fixed id and name and no images or translations.
 */
package unnamed

data class ViewAllCategory(
    override val id: String = "ViewAllCategory",
    override val name: String = "Hobbies",
    override val imageURL: String? = null,
    override val catIconUrl: String? = null,
    override val i18n: Map<String, String>? = null,
): AdapterItem
