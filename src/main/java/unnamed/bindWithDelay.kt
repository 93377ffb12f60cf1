/*
 * Waits, then focuses the input and opens the keyboard, on a coroutine that ends with the given
 * scope.
 */
package unnamed

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Focuses the input and opens the keyboard once the screen has settled.
 */
fun EditText.bindWithDelay(scope: CoroutineScope, delayMillis: Long = 300L) {
    scope.launch {
        delay(delayMillis)
        // The view may have left the window during the wait; focusing and showing the keyboard are
        // then skipped.
        if (!isAttachedToWindow) return@launch
        requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(this@bindWithDelay, InputMethodManager.SHOW_IMPLICIT)
    }
}
