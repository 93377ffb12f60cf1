package unnamed

import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Focuses this field and opens the keyboard once the field is laid out. */
fun EditText.focusAndShowKeyBoard(scope: CoroutineScope) {
    requestFocus()
    scope.launch {
        delay(200)
        context.getSystemService(InputMethodManager::class.java)?.showSoftInput(this@focusAndShowKeyBoard, InputMethodManager.SHOW_IMPLICIT)
    }
}
