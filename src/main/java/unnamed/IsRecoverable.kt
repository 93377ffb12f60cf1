package unnamed

import pdb.app.network.bean.Error

/**
 * Whether a request failed with an error the screen can undo locally (any reported error code),
 * so an optimistic change should be rolled back.
 */
fun Error.isRecoverable(): Boolean = code.isNotEmpty()
