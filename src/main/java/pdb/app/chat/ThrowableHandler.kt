/*
 * Forwards a non-null throwable to ErrorHandler and does nothing for null.
 */
package pdb.app.chat

import unnamed.ErrorHandler

object ThrowableHandler : Function1<Throwable?, Unit> {
    override fun invoke(e: Throwable?) {
        if (e != null) {
            ErrorHandler.handleThrowable(e)
        }
    }
}
