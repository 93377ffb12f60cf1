/*
 * Error callback that reports a non-null throwable and ignores null.
 */
package pdb.app.chat

import unnamed.reportError

object ReportErrorHandler : (Throwable?) -> Unit{
    override fun invoke(error: Throwable?) {
        error?.let { it.reportError() }
    }
}
