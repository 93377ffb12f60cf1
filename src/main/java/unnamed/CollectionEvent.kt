package unnamed

/**
 * An event about one item of a collection: its type (a UserSettingPage text) and id.
 */
interface CollectionEvent : BusEvent {
    val type: String
    val itemId: String
}
