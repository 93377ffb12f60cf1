package unnamed

/**
 * Content [id] of kind [type] (a subcategory) was saved to or removed from a collection.
 */
data class SubCategoryBusEvent(
    val type: String,
    val id: String,
    val savedByMe: Boolean,
) : BusEvent
