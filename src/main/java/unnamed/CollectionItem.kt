package unnamed

/** A collection (folder) as the save picker lists it: which entry of it holds the item being saved. */
interface CollectionItem {
    val id: String

    /** The id of the saved item inside this collection, or null when the item is not in it. */
    fun getItemId(): String?

    fun getName(): String

    fun getDescriptor(): String?

    fun isSaved(): Boolean

    fun setSaved(value: Boolean)
}
