package pdb.app.inbox.friends

/**
 * 始终返回 true 的函数
 */
internal val AlwaysTrue: () -> Boolean = { true }
