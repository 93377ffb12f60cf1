package unnamed

/** An app event the chat screen follows; the app's event bus carries it. */
typealias ChatEvent = BusEvent

/** A group changed (name, members, settings): its chat reloads the group. */
typealias GroupRefreshEvent = GroupChangedEvent
