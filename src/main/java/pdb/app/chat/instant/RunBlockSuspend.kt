package pdb.app.chat.instant

/**
 * 運行block
 */
suspend fun runBlockSuspend(block: () -> Unit) = block()
