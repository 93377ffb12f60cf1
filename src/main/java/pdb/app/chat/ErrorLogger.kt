package pdb.app.chat

import unnamed.ErrorHandler

// Logs the error when one is given
object ErrorLogger : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        // Null input is a no-op; nothing is logged or thrown.
        error?.let { ErrorHandler.log(it) }
    }
}
