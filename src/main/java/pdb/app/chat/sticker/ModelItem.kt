package pdb.app.chat.sticker

/**
 * One item of the chat's sticker and message lists that MessageListFlow hands on; its callers
 * read no member of it, they only copy the lists that hold it.
 */
interface ModelItem
