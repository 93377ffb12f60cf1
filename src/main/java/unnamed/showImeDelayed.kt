/*
 * Focuses a view and opens its soft keyboard after a delay, inside a coroutine launched in the
 * given scope, so cancelling the returned Job or the scope first stops it.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Focuses the view and opens the soft keyboard for it after delayMillis, in coroutineScope.
 */
fun View.showImeDelayed(coroutineScope: CoroutineScope, delayMillis: Long = 200L): Job =
    coroutineScope.launch {
        delay(delayMillis)
        requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(this@showImeDelayed, InputMethodManager.SHOW_IMPLICIT)
    }

/**
 * Both functions take the same JVM parameters, so this one needs its own JVM name.
 */
@JvmName("showImeDelayedFor")
fun showImeDelayed(view: View, coroutineScope: CoroutineScope, delayMillis: Long = 200L): Job =
    view.showImeDelayed(coroutineScope, delayMillis)
