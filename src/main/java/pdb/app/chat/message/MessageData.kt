package pdb.app.chat.message

/** A chat message row, as the message views of this package name it. */
typealias MessageData = unnamed.MessageComponents.MessageData
