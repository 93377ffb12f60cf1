package unnamed

/** Posted after item [itemId] (shown at [position]) was removed from collection [collectionId]. */
data class ItemRemovedEvent(val collectionId: String?, val itemId: String, val position: Int) : BusEvent {
    fun a() = itemId
}
