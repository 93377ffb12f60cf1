package unnamed

// An inbox notification under the names the inbox pages use; all of them are the inbox item the
// adapter draws.

typealias Message = InboxItem
typealias InboxListItem = InboxItem
typealias IdentifiableInboxItem = InboxItem
typealias InboxEntry = InboxItem
typealias InboxChannelEntry = InboxItem
