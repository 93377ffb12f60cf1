package unnamed

/**
 * Posted on the event bus when the user saves or unsaves the content cid (of kind type).
 */
class SavedEvent(private val type: String, private val cid: String, private val savedByMe: Boolean) : BusEvent {
    fun type(): String = type

    fun cid(): String = cid

    fun savedByMe(): Boolean = savedByMe
}
