/*
 * Passes non-null throwables to the error handler and drops null.
 */
package pdb.app.chat

import unnamed.ErrorHandler

object ErrorLogger : (Throwable?) -> Unit {
    override fun invoke(p1: Throwable?) {
        p1?.let { ErrorHandler.logError(it) }
    }

}
