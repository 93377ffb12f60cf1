package unnamed

/**
 * Posted after [CollectionSaveTask] saved ([isSaved]) or removed the item [sourceID] of [source]
 * in [collectionId], with the item's collected status as the server reported it.
 */
data class CollectionSaved(
    val source: String,
    val sourceID: String,
    val collectionId: String?,
    val isSaved: Boolean,
    val collectedByDefault: Boolean,
    val collectedByCreated: Boolean,
) : CollectionEvent {
    override val type get() = source
    override val itemId get() = sourceID
}
