package unnamed

/** An app event the chat screen follows; the app's event bus carries it. */
typealias ChatEvent = BusEvent

/** The user's blocked list grew; the same event the feeds follow. */
typealias BlockedUsersEvent = BlockedUserEvent

/** A group changed (name, members, settings): its chat reloads the group. */
typealias GroupRefreshEvent = GroupChangedEvent
