/*
 * Error callback that logs a non-null throwable and ignores null.
 */
package pdb.app.chat

import unnamed.logError

object LogErrorHandler : (Throwable?) -> Unit{
    override fun invoke(error: Throwable?) {
        error?.let { it.logError() }
    }

}
