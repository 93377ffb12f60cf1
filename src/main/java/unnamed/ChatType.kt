package unnamed

/** The chat screens' name for the kind of a chat. */
typealias ChatType = pdb.app.im.api.ChatType
