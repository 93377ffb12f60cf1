/*
 * Passes any non-null throwable to the shared handler; null does nothing.
 */
package pdb.app.user

import unnamed.handleThrowable

object ReportErrorHandler : Function1<Throwable?, Unit> {
    override fun invoke(err: Throwable?) {
        if (err != null) err.handleThrowable()
    }
}
