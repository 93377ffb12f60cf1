package unnamed

/**
 * A feed item [id] changed in place (for example its saved state); [extra] names a sub-item
 * (a comment) when the change is not to the item itself.
 */
data class ItemChangeBusEvent(
    val id: String,
    val saved: Boolean? = null,
    val extra: String? = null,
) : BusEvent {
    fun extra(): String? = extra
}
