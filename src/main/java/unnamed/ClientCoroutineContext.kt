package unnamed

import android.util.Log
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import pdb.app.network.bean.Error

/** Catches what a socket client's coroutines throw, so one failure does not end the client's scope. */
fun clientExceptionHandler(): CoroutineExceptionHandler = CoroutineExceptionHandler { context, throwable ->
    Log.e("PDBClient", "uncaught in $context", throwable)
}

/** The extra context of the app's socket scopes: the same exception handler. */
fun defaultCoroutineContext(): CoroutineContext = clientExceptionHandler()

/** The server reported an error (non-empty code). */
val Error.isErrorState: Boolean get() = code.isNotEmpty()
