package unnamed

/** A member's role in a group chat, under the names the chat screens use. */
typealias GroupRole = pdb.app.im.api.models.GroupRole
typealias MemberRole = pdb.app.im.api.models.GroupRole
typealias ChannelRole = pdb.app.im.api.models.GroupRole
typealias ChatRole = pdb.app.im.api.models.GroupRole
